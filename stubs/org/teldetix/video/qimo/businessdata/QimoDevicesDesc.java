// Stand-in for the host app's QimoDevicesDesc: description of one cast device, equal by uuid.
package org.teldetix.video.qimo.businessdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class QimoDevicesDesc implements Parcelable {
    private static final long MARKET_CHANNEL_VIP = 1L;

    public static final Creator<QimoDevicesDesc> CREATOR = new Creator<QimoDevicesDesc>() {
        public QimoDevicesDesc createFromParcel(Parcel in) {
            return new QimoDevicesDesc(in);
        }

        public QimoDevicesDesc[] newArray(int size) {
            return new QimoDevicesDesc[size];
        }
    };

    public String uuid;
    public String name;
    public boolean connected;
    public int type;
    public String devIconResName;
    public String popIcon;
    public String manufacturer;
    public String ipAddr;
    public long marketChannelBitmap;
    public String modelname;
    public String upc;
    public String cloudType;
    public boolean cloudOnline;
    public String cloudUid;
    public int mDeviceType;
    public int mDeviceVersion;
    public boolean mIsLld;

    public QimoDevicesDesc() {
    }

    protected QimoDevicesDesc(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        connected = in.readInt() != 0;
        type = in.readInt();
        devIconResName = in.readString();
        popIcon = in.readString();
        manufacturer = in.readString();
        ipAddr = in.readString();
        marketChannelBitmap = in.readLong();
        modelname = in.readString();
        upc = in.readString();
        cloudType = in.readString();
        cloudOnline = in.readInt() != 0;
        cloudUid = in.readString();
        mDeviceType = in.readInt();
        mDeviceVersion = in.readInt();
        mIsLld = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(connected ? 1 : 0);
        dest.writeInt(type);
        dest.writeString(devIconResName);
        dest.writeString(popIcon);
        dest.writeString(manufacturer);
        dest.writeString(ipAddr);
        dest.writeLong(marketChannelBitmap);
        dest.writeString(modelname);
        dest.writeString(upc);
        dest.writeString(cloudType);
        dest.writeInt(cloudOnline ? 1 : 0);
        dest.writeString(cloudUid);
        dest.writeInt(mDeviceType);
        dest.writeInt(mDeviceVersion);
        dest.writeInt(mIsLld ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Keys missing from the JSON keep their current values.
    public void fromJsonString(String json) {
        try {
            JSONObject o = new JSONObject(json);
            uuid = str(o, "uuid", uuid);
            name = str(o, "name", name);
            connected = o.optBoolean("connected", connected);
            type = o.optInt("type", type);
            devIconResName = str(o, "devIconResName", devIconResName);
            popIcon = str(o, "popIcon", popIcon);
            manufacturer = str(o, "manufacturer", manufacturer);
            ipAddr = str(o, "ipAddr", ipAddr);
            marketChannelBitmap = o.optLong("marketChannel", marketChannelBitmap);
            modelname = str(o, "modelname", modelname);
            upc = str(o, "upc", upc);
            cloudType = str(o, "cloudType", cloudType);
            cloudOnline = o.optBoolean("cloudOnline", cloudOnline);
            cloudUid = str(o, "cloudUid", cloudUid);
            mDeviceType = o.optInt("mDeviceType", mDeviceType);
            mDeviceVersion = o.optInt("mDeviceVersion", mDeviceVersion);
            mIsLld = o.optBoolean("mIsLld", mIsLld);
        } catch (JSONException e) {
            Log.w("QimoDevicesDesc", "fromJsonString: bad json " + json);
        }
    }

    // A JSON null (written for a null field) reads back as null, not "null".
    private static String str(JSONObject o, String key, String def) {
        return !o.has(key) ? def : o.isNull(key) ? null : o.optString(key);
    }

    public String getCloudUid() {
        return cloudUid;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public boolean isCloudDevice() {
        return !TextUtils.isEmpty(cloudType);
    }

    public boolean isDeviceVip() {
        return (marketChannelBitmap & MARKET_CHANNEL_VIP) != 0;
    }

    // A VIP device counts only while reachable: a cloud device must be online.
    public boolean isDeviceVipValid() {
        return isDeviceVip() && (!isCloudDevice() || cloudOnline);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof QimoDevicesDesc && TextUtils.equals(uuid, ((QimoDevicesDesc) o).uuid));
    }

    @Override
    public int hashCode() {
        return uuid == null ? 0 : uuid.hashCode();
    }
}
