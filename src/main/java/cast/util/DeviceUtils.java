/*
 * Classifies a QimoDevicesDesc by its integer type and maps devices and source strings to string
 * codes. Most checks return false for null. The groups overlap, so one device can match several
 * checks; for example, type 6 is castable, a mirror and a special mirror.
 */
package cast.util;

import android.text.TextUtils;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

import app.cast.CastManager;
import com.velreren.plugin.qimo.QimoDevicesDescInPlugin;

public class DeviceUtils {
    private static final String TAG = "b";

    public DeviceUtils() {
    }

    public static boolean isSpecialMirror(QimoDevicesDesc device) {
        return device == null ? false : device.type == 6 || device.type == 10;
    }

    public static boolean isCastable(QimoDevicesDesc device) {
        // Matches types 1, 6, 9 and 10, which is a different set from isCastCapable below.
        return device == null ? false : device.type == 1 || device.type == 6 || device.type == 9 || device.type == 10;
    }

    public static boolean isMirrorType(QimoDevicesDesc device) {
        return device == null ? false : device.type == 3 || device.type == 6 || device.type == 10;
    }

    public static boolean isTvBoxType(QimoDevicesDesc device) {
        return device == null ? false : device.type == 4;
    }

    public static boolean isSmartBox(QimoDevicesDesc device) {
        return device == null ? false : device.type == 11;
    }

    public static boolean isBoxType(QimoDevicesDesc device) {
        return device == null ? false : device.type == 12;
    }

    public static boolean isDongleType(QimoDevicesDesc device) {
        return device == null ? false : device.type == 2 || device.type == 1 || device.type == 9;
    }

    public static boolean isSpecialDevice(QimoDevicesDesc device) {
        return device != null && device.type == 1000;
    }

    public static boolean isSpeakerType(QimoDevicesDesc device) {
        return device == null ? false : device.type == 7 || device.type == 8;
    }

    public static boolean isLldDevice(QimoDevicesDesc device) {
        // isSpeakerType returns false for null, so mIsLld is only read on a non-null speaker (type
        // 7 or 8).
        return !isSpeakerType(device) ? false : device.mIsLld;
    }

    public static boolean isEarphone(QimoDevicesDesc device) {
        // instanceof is false for null, so a null device gives false.
        return device instanceof QimoDevicesDescInPlugin && ((QimoDevicesDescInPlugin) device).canEarphone();
    }

    public static boolean isCastCapable(QimoDevicesDesc device) {
        // Matches the union of dongle, mirror and TV box types: 1, 2, 3, 4, 6, 9 and 10.
        return device == null ? false : isDongleType(device) || isMirrorType(device) || isTvBoxType(device);
    }

    public static String getFriendlyName(QimoDevicesDesc device) {
        return device != null && !TextUtils.isEmpty(device.name) ? device.name : "nofriendlyname";
    }

    public static String getManufacturer(QimoDevicesDesc device) {
        return device != null && !TextUtils.isEmpty(device.manufacturer) ? device.manufacturer : "noManufacturer";
    }

    public static boolean isTclDevice(QimoDevicesDesc device) {
        if (!isSpeakerType(device)) {
            return false;
        } else {
            String manufacturer = device.manufacturer;
            if (TextUtils.isEmpty(manufacturer)) {
                return false;
            } else {
                // Only the first test ignores case; the second prefix test and the exact match are
                // case-sensitive.
                return manufacturer.toLowerCase().startsWith("tcl") || manufacturer.startsWith("GeniusGitHub") || TextUtils.equals(manufacturer, "TV");
            }
        }
    }

    public static boolean isCurrentDeviceSupported() {
        QimoDevicesDesc device = CastManager.getInstance().getConnectedDevice();
        // Requires a connected dongle whose version is 6 or more, or exactly 0; version 5 gives
        // false.
        return device != null && isDongleType(device) && (device.mDeviceVersion >= 6 || device.mDeviceVersion == 0);
    }

    public static boolean shouldRequestMp4(QimoDevicesDesc device) {
        boolean result = DlnaUtils.isOnlySupportMp4Device(device);
        DlnaLog.logError(TAG, " shouldRequestMp4 isOnlySupportMp4DeviceSwitch result is:", result);
        return result;
    }

    public static String getSourceType(String source) {
        // An empty or null source and any unknown source give 1; only the two listed sources map
        // to 10 and 11.
        if (TextUtils.isEmpty(source)) {
            return "1";
        } else if ("mi_nfc".equals(source)) {
            return "10";
        } else {
            return "mi_voice".equals(source) ? "11" : "1";
        }
    }

    public static String getDeviceTypeCode(QimoDevicesDesc device) {
        if (device == null) {
            return "0";
        } else {
            // Uses mDeviceType, not type: a smart box (type 11) gives 7, and any other device
            // gives the value plus one, so mDeviceType 2 gives 3.
            return isSmartBox(device) ? "7" : String.valueOf(device.mDeviceType + 1);
        }
    }

    public static String getTypeCategory(QimoDevicesDesc device) {
        if (device == null) {
            return "0";
        } else {
            // Several types share a code; for example, 1 and 2 both give 5. Types not listed, such
            // as 11 and 12, give 0.
            switch(device.type) {
                case 1:
                case 2:
                    return "5";
                case 3:
                case 6:
                    return "6";
                case 4:
                case 9:
                    return "7";
                case 7:
                    return "3";
                case 8:
                    return "8";
                case 10:
                    return "9";
                default:
                    return "0";
            }
        }
    }
}
