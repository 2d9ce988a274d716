// Stand-in for the MiPlay SDK's TDevReturnInfo: a message from a TV to the phone: a JSON notify plus its platform and version.
package com.xiaomi.misdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable; the three values come from the constructor or from a parcel.
 */
public class TDevReturnInfo implements Parcelable {
    private final String mTDevReturnInfo;
    private final String mPlatform;
    private final String mVersion;

    public TDevReturnInfo(String tDevReturnInfo, String platform, String version) {
        mTDevReturnInfo = tDevReturnInfo;
        mPlatform = platform;
        mVersion = version;
    }

    public static final Creator<TDevReturnInfo> CREATOR = new Creator<TDevReturnInfo>() {
        @Override
        public TDevReturnInfo createFromParcel(Parcel in) {
            // The constructor arguments are read in parcel order (notify text, platform, version),
            // matching writeToParcel.
            return new TDevReturnInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public TDevReturnInfo[] newArray(int size) {
            return new TDevReturnInfo[size];
        }
    };

    /**
     * Returns the notify text as received; nothing here parses it.
     */
    public String gettDevReturnInfo() {
        return mTDevReturnInfo;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor order used in CREATOR.
        dest.writeString(mTDevReturnInfo);
        dest.writeString(mPlatform);
        dest.writeString(mVersion);
    }
}
