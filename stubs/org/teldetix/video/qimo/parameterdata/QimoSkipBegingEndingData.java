// Stand-in for the host app's QimoSkipBegingEndingData: skip intro/outro flag.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoSkipBegingEndingData extends QimoParcelable {
    public static final Creator<QimoSkipBegingEndingData> CREATOR = new Creator<QimoSkipBegingEndingData>() {
        public QimoSkipBegingEndingData createFromParcel(Parcel in) {
            return new QimoSkipBegingEndingData(in);
        }

        public QimoSkipBegingEndingData[] newArray(int size) {
            return new QimoSkipBegingEndingData[size];
        }
    };

    private boolean yes;

    QimoSkipBegingEndingData(Parcel in) {
        yes = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(yes ? 1 : 0);
    }

    public boolean isYes() {
        return yes;
    }
}
