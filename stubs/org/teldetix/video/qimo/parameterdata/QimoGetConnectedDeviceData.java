// Stand-in for the host app's QimoGetConnectedDeviceData: connected-device JSON.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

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

    // "{}" (no connected device), null or unreadable JSON give null.
    public QimoDevicesDesc getDevice() {
        try {
            if (json == null || new JSONObject(json).length() == 0) {
                return null;
            }
        } catch (JSONException e) {
            Log.w("QimoGetConnectedDeviceData", "getDevice: bad json " + json);
            return null;
        }
        QimoDevicesDesc device = new QimoDevicesDesc();
        device.fromJsonString(json);
        return device;
    }

    public QimoGetConnectedDeviceData parseDeviceJson(String json) {
        this.json = json;
        return this;
    }
}
