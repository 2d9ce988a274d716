// Stand-in for the MiPlay SDK's CastDevInfo: a MiPlay device: id, IP (without its leading "192.", which CastNotify adds back) and name.
package com.xiaomi.misdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable; the three values come from the constructor or from a parcel.
 */
public class CastDevInfo implements Parcelable {
    private final String mDeviceId;
    private final String mDeviceIp;
    private final String mDeviceName;

    public CastDevInfo(String deviceId, String deviceIp, String deviceName) {
        mDeviceId = deviceId;
        mDeviceIp = deviceIp;
        mDeviceName = deviceName;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them (id, IP, name); changing one
     * order without the other swaps the fields.
     */
    public static final Creator<CastDevInfo> CREATOR = new Creator<CastDevInfo>() {
        @Override
        public CastDevInfo createFromParcel(Parcel in) {
            return new CastDevInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public CastDevInfo[] newArray(int size) {
            return new CastDevInfo[size];
        }
    };

    public String getmDeviceId() {
        return mDeviceId;
    }

    public String getmDeviceIp() {
        return mDeviceIp;
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay the same as the read order in CREATOR.
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceIp);
        dest.writeString(mDeviceName);
    }
}
