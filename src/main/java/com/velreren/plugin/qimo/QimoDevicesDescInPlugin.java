/*
 * Extends the shared device description with a feature bitmask and a location string. Both fields
 * travel through JSON parsing, JSON output, Parcel and toString. Each can* query tests one bit of
 * featureBits through getMaskFeatureResult, so a device's capabilities depend only on the integer
 * read in fromJsonString or from a Parcel. The setters write straight into base-class cloud and
 * market fields, which toJsonString and toString then emit next to the added fields.
 */
package com.velreren.plugin.qimo;

import cast.util.DlnaLog;

import android.os.Parcel;
import android.os.Parcelable;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.json.JSONObject;
import org.json.JSONStringer;

public class QimoDevicesDescInPlugin extends QimoDevicesDesc {

    /**
     * Capability bitmask; 0, the default and the JSON fallback, makes every can* method return
     * false.
     */
    public int featureBits = 0;
    public String location = "";

    /**
     * One bit per capability. Bits 2, 17, 18 and 20 to 27 have no mask here, so setting them
     * changes no can* result.
     */
    private static final int MASK_FEATURE_PUSH_QIMO = 1;
    private static final int MASK_FEATURE_PUSH_PIC = 1 << 1;
    private static final int MASK_FEATURE_PUSH_ALL_VIDEO = 1 << 3;
    private static final int MASK_FEATURE_MODIFY_DEVICE_NAME = 1 << 4;
    private static final int MASK_FEATURE_CHECK_UPDATE = 1 << 5;
    private static final int MASK_FEATURE_SUBMIT_ERROR = 1 << 6;
    private static final int MASK_FEATURE_EARPHONE = 1 << 7;
    private static final int MASK_FEATURE_SUBTITLE = 1 << 8;
    private static final int MASK_FEATURE_CEC = 1 << 9;
    private static final int MASK_FEATURE_MODIFY_NETWORK = 1 << 10;
    private static final int MASK_FEATURE_ADJUST_VIEW = 1 << 11;
    private static final int MASK_FEATURE_DONT_WORRY = 1 << 12;
    private static final int MASK_FEATURE_RESTART = 1 << 13;
    private static final int MASK_FEATURE_PERSONAL_DONT_WORRY = 1 << 14;
    private static final int MASK_FEATURE_CAPTURE_SCREEN = 1 << 15;
    private static final int MASK_FEATURE_PUSH_OFFLINE = 1 << 16;
    private static final int MASK_FEATURE_PLAY_SPEED = 1 << 19;

    private static final int MASK_FEATURE_CHANGE_DANMAKU_CONFIG = 1 << 28;


    /**
     * Required by Parcelable; it rebuilds through the protected Parcel constructor, which reads
     * the base fields and then the two added fields.
     */
    public static final Parcelable.Creator<QimoDevicesDescInPlugin> CREATOR = new Parcelable.Creator<QimoDevicesDescInPlugin>() {
        public QimoDevicesDescInPlugin createFromParcel(Parcel in) {
            return new QimoDevicesDescInPlugin(in);
        }

        public QimoDevicesDescInPlugin[] newArray(int size) {
            return new QimoDevicesDescInPlugin[size];
        }
    };

    public QimoDevicesDescInPlugin() {
    }

    /**
     * True when any bit of maskBit is set in featureBits. Example: featureBits 2049 (2048 + 1)
     * makes canPushQimo and canAdjustView true and canPushPic false.
     */
    private boolean getMaskFeatureResult(final int maskBit) {
        return (featureBits & maskBit) != 0;
    }

    public boolean canAdjustView() {
        return getMaskFeatureResult(MASK_FEATURE_ADJUST_VIEW);
    }

    public boolean canCEC() {
        return getMaskFeatureResult(MASK_FEATURE_CEC);
    }

    public boolean canCaptureScreen() {
        return getMaskFeatureResult(MASK_FEATURE_CAPTURE_SCREEN);
    }

    public boolean canChangeDanmakuConfig() {
        return getMaskFeatureResult(MASK_FEATURE_CHANGE_DANMAKU_CONFIG);
    }

    public boolean canChangePlaySpeed() {
        return getMaskFeatureResult(MASK_FEATURE_PLAY_SPEED);
    }

    public boolean canCheckUpdate() {
        return getMaskFeatureResult(MASK_FEATURE_CHECK_UPDATE);
    }

    public boolean canDontWorry() {
        return getMaskFeatureResult(MASK_FEATURE_DONT_WORRY);
    }

    public boolean canEarphone() {
        return getMaskFeatureResult(MASK_FEATURE_EARPHONE);
    }

    public boolean canModifyDeviceName() {
        return getMaskFeatureResult(MASK_FEATURE_MODIFY_DEVICE_NAME);
    }

    public boolean canModifyNetwork() {
        return getMaskFeatureResult(MASK_FEATURE_MODIFY_NETWORK);
    }

    public boolean canPersonalDontWorry() {
        return getMaskFeatureResult(MASK_FEATURE_PERSONAL_DONT_WORRY);
    }

    public boolean canPushAllVideo() {
        return getMaskFeatureResult(MASK_FEATURE_PUSH_ALL_VIDEO);
    }

    public boolean canPushOffline() {
        return getMaskFeatureResult(MASK_FEATURE_PUSH_OFFLINE);
    }

    public boolean canPushPic() {
        return getMaskFeatureResult(MASK_FEATURE_PUSH_PIC);
    }

    public boolean canPushQimo() {
        return getMaskFeatureResult(MASK_FEATURE_PUSH_QIMO);
    }

    public boolean canRestart() {
        return getMaskFeatureResult(MASK_FEATURE_RESTART);
    }

    public boolean canSubmitError() {
        return getMaskFeatureResult(MASK_FEATURE_SUBMIT_ERROR);
    }

    public boolean canSubtitle() {
        return getMaskFeatureResult(MASK_FEATURE_SUBTITLE);
    }

    @Override
    public void fromJsonString(String deviceJson) {
        // The base parses its own fields first; the same text is then parsed again only for the
        // two added fields.
        super.fromJsonString(deviceJson);

        try {
            JSONObject devJson = new JSONObject(deviceJson);
            // A missing featureBits key yields 0; a missing location yields an empty string under
            // org.json's optString.
            featureBits = devJson.optInt("featureBits", 0);
            location  = devJson.optString("location");
        } catch (Exception e) {
            DlnaLog.logThrowable("QimoDevicesDescInPlugin", e);
        }
    }

    public void setCloudOnline(boolean cloudOnline) {
        super.cloudOnline = cloudOnline;
    }

    public void setCloudType(String cloudType) {
        super.cloudType = cloudType;
    }

    public void setCloudUid(String cloudUid) {
        super.cloudUid = cloudUid;
    }

    public void setMarketChannelBitmap(long marketChannelBitmap) {
        super.marketChannelBitmap = marketChannelBitmap;
    }

    /**
     * Writes base and added fields into one JSON object; the market bitmap goes under the key
     * "marketChannel", and cloudUid is read through getCloudUid rather than the field.
     */
    public String toJsonString() {
        JSONStringer stringer = new JSONStringer();

        try {
            stringer.object();
            stringer.key("uuid").value(super.uuid);
            stringer.key("name").value(super.name);
            stringer.key("connected").value(super.connected);
            stringer.key("type").value(super.type);
            stringer.key("devIconResName").value(super.devIconResName);
            stringer.key("popIcon").value(super.popIcon);
            stringer.key("manufacturer").value(super.manufacturer);
            stringer.key("ipAddr").value(super.ipAddr);
            stringer.key("marketChannel").value(super.marketChannelBitmap);
            stringer.key("featureBits").value(featureBits);
            stringer.key("modelname").value(super.modelname);
            stringer.key("upc").value(super.upc);
            stringer.key("cloudType").value(super.cloudType);
            stringer.key("cloudOnline").value(super.cloudOnline);
            stringer.key("cloudUid").value(getCloudUid());
            stringer.key("location").value(location);
            stringer.key("mDeviceType").value(super.mDeviceType);
            stringer.key("mDeviceVersion").value(super.mDeviceVersion);
            stringer.key("mIsLld").value(super.mIsLld);
            stringer.endObject();
        } catch (Exception e) {
            DlnaLog.logThrowable("QimoDevicesDesc", e);
        }

        return stringer.toString();
    }

    /**
     * Name and uuid only, for short log lines.
     */
    public String toShortString() {
        return "[name=" + super.name + ", uuid=" + super.uuid + "]";
    }

    @Override
    public String toString() {
        return "QimoDevicesDesc [uuid=" + super.uuid + ", name=" + super.name + ", connected=" + super.connected + ", type="
                + super.type + ", icon=" + super.devIconResName + ", pop=" + super.popIcon
                + ", ipAddr = " + super.ipAddr
                + ", manufacturer=" + super.manufacturer
                + ", marketChannelBitmap =" + super.marketChannelBitmap
                + ", featureBits =" + featureBits
                + ", modelname =" + super.modelname
                + ", upc =" + super.upc
                + ", cloudType =" + super.cloudType
                + ", cloudOnline =" + super.cloudOnline
                + ", cloudUid =" + getCloudUid()
                + ", location =" + location
                + ", mDeviceType =" + super.mDeviceType
                + ", mDeviceVersion =" + super.mDeviceVersion
                + ", mIsLld =" + super.mIsLld
                + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then featureBits and location; the Parcel constructor must read in
        // exactly this order or every later value shifts.
        super.writeToParcel(dest, flags);

        dest.writeInt(featureBits);
        dest.writeString(location);
    }

    protected QimoDevicesDescInPlugin(Parcel in) {
        super(in);

        featureBits = in.readInt();
        location = in.readString();
    }

}
