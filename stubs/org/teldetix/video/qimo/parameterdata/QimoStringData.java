// Stand-in for the host app's QimoStringData: string payload.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoStringData extends QimoParcelable {
    public static final Creator<QimoStringData> CREATOR = new Creator<QimoStringData>() {
        public QimoStringData createFromParcel(Parcel in) {
            return new QimoStringData(in);
        }

        public QimoStringData[] newArray(int size) {
            return new QimoStringData[size];
        }
    };

    private String result;

    public QimoStringData(String result) {
        this.result = result;
    }

    QimoStringData(Parcel in) {
        result = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
    }

    public String getResult() {
        return result;
    }
}
