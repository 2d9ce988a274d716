// Stand-in for the host app's QimoGetDevicesData: device-list JSON.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoGetDevicesData extends QimoParcelable {
    public static final Creator<QimoGetDevicesData> CREATOR = new Creator<QimoGetDevicesData>() {
        public QimoGetDevicesData createFromParcel(Parcel in) {
            return new QimoGetDevicesData(in);
        }

        public QimoGetDevicesData[] newArray(int size) {
            return new QimoGetDevicesData[size];
        }
    };

    private String json;

    QimoGetDevicesData(Parcel in) {
        json = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public QimoGetDevicesData() {
    }

    public QimoGetDevicesData parseData(String json) {
        this.json = json;
        return this;
    }
}
