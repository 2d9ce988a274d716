// Stand-in for the host app's QimoConnectByUUIDData: device uuid and requester id.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;

public class QimoConnectByUUIDData extends QimoParcelable {
    public static final Creator<QimoConnectByUUIDData> CREATOR = new Creator<QimoConnectByUUIDData>() {
        public QimoConnectByUUIDData createFromParcel(Parcel in) {
            return new QimoConnectByUUIDData(in);
        }

        public QimoConnectByUUIDData[] newArray(int size) {
            return new QimoConnectByUUIDData[size];
        }
    };

    private String uuid;
    private String fromId;

    public QimoConnectByUUIDData(String uuid, String fromId) {
        this.uuid = uuid;
        this.fromId = fromId;
    }

    QimoConnectByUUIDData(Parcel in) {
        uuid = in.readString();
        fromId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(fromId);
    }

    public String getUuid() {
        return uuid;
    }

    public String getFromId() {
        return fromId;
    }
}
