// Stand-in for the MiPlay SDK's PhoneDevInfo: a message from the phone to a TV (MiCast.sendMsgToTV).
package com.xiaomi.misdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mutable and built through the no-argument constructor and setters. Every field is null until it
 * is set.
 */
public class PhoneDevInfo implements Parcelable {
    private String mPhoneDevInfo;
    private String mPlatform;
    private String mVersion;
    private String mDeviceId;

    /**
     * All four fields start null; Parcel writes and reads null strings, so an unset field comes
     * back null.
     */
    public PhoneDevInfo() {
    }

    /**
     * Reads four strings in the same order writeToParcel writes them: info, platform, version,
     * device id.
     */
    public static final Creator<PhoneDevInfo> CREATOR = new Creator<PhoneDevInfo>() {
        @Override
        public PhoneDevInfo createFromParcel(Parcel in) {
            PhoneDevInfo info = new PhoneDevInfo();
            info.mPhoneDevInfo = in.readString();
            info.mPlatform = in.readString();
            info.mVersion = in.readString();
            info.mDeviceId = in.readString();
            return info;
        }

        @Override
        public PhoneDevInfo[] newArray(int size) {
            return new PhoneDevInfo[size];
        }
    };

    /**
     * Holds the message body carried to the TV; it is stored as given, with no checks or parsing.
     */
    public void setPhoneDevInfo(String phoneDevInfo) {
        mPhoneDevInfo = phoneDevInfo;
    }

    public String getPhoneDevInfo() {
        return mPhoneDevInfo;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the read order in CREATOR, or the fields arrive swapped.
        dest.writeString(mPhoneDevInfo);
        dest.writeString(mPlatform);
        dest.writeString(mVersion);
        dest.writeString(mDeviceId);
    }
}
