// Stand-in for the DLNA SDK's LelinkCloudDevice: one cloud-cast device entry (1 = online).
package com.iqiyi.android.dlna.sdk.cloudcontroller.lelink;

public class LelinkCloudDevice {
    private final String mUid, mName;
    private final int mOnlineStatus;

    public LelinkCloudDevice(String uid, String name, int onlineStatus) {
        mUid = uid;
        mName = name;
        mOnlineStatus = onlineStatus;
    }

    public String getUid() {
        return mUid;
    }

    public String getName() {
        return mName;
    }

    public int getOnlineStatus() {
        return mOnlineStatus;
    }
}
