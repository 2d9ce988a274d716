// Stand-in for the host app's QimoGetDevicesData: device-list JSON.
package org.teldetix.video.qimo.parameterdata;

import android.os.Parcel;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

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

    // Reads {"devicesList":[...]} whose entries are each device's JSON text; null when unreadable.
    public List<QimoDevicesDesc> getDevices() {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(json).optJSONArray("devicesList");
            List<QimoDevicesDesc> devices = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                QimoDevicesDesc device = new QimoDevicesDesc();
                device.fromJsonString(array.getString(i));
                devices.add(device);
            }
            return devices;
        } catch (JSONException e) {
            Log.w("QimoGetDevicesData", "getDevices: bad json " + json);
            return null;
        }
    }

    public QimoGetDevicesData parseData(String json) {
        this.json = json;
        return this;
    }
}
