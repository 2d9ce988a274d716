// Stand-in for the host app's QimoBooleanData: boolean payload.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoBooleanData extends QimoParcelable {
    public static final Creator<QimoBooleanData> CREATOR = new Creator<QimoBooleanData>() {
        public QimoBooleanData createFromParcel(Parcel in) {
            return new QimoBooleanData(in);
        }

        public QimoBooleanData[] newArray(int size) {
            return new QimoBooleanData[size];
        }
    };

    private boolean result;

    public QimoBooleanData(boolean result) {
        this.result = result;
    }

    QimoBooleanData(Parcel in) {
        result = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result ? 1 : 0);
    }

    public boolean getResult() {
        return result;
    }
}
