// Stand-in for the host app's QimoGetConnectedDeviceData: connected-device JSON.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoGetConnectedDeviceData extends QimoParcelable {
    public static final Creator<QimoGetConnectedDeviceData> CREATOR = new Creator<QimoGetConnectedDeviceData>() {
        public QimoGetConnectedDeviceData createFromParcel(Parcel in) {
            return new QimoGetConnectedDeviceData(in);
        }

        public QimoGetConnectedDeviceData[] newArray(int size) {
            return new QimoGetConnectedDeviceData[size];
        }
    };

    private String json;

    QimoGetConnectedDeviceData(Parcel in) {
        json = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public QimoGetConnectedDeviceData() {
    }

    public QimoGetConnectedDeviceData parseDeviceJson(String json) {
        this.json = json;
        return this;
    }
}
