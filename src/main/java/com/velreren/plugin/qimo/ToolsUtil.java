/*
 * Groups plug-in helpers that share no state. Objects are stored as text through Java
 * serialisation and Base64 without line breaks and read back the same way, with any failure logged
 * and turned into null. Push results go to the listener with a twelve-character code before the
 * message, built from the device's protocol category, the content type and the error number. The
 * other methods wrap DeviceUtils lookups, read the app version and show a one-button dialog.
 */
package com.velreren.plugin.qimo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import cast.util.DeviceUtils;
import cast.util.DlnaLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.basecore.widget.dialog.AlertDialog2;

/**
 * Plug-in helpers: object (de)serialisation for preferences, push result callbacks, the pingback
 * device fields and error codes, and small device / app queries.
 */
public final class ToolsUtil {
    private static final String TAG = "ToolsUtil";

    private ToolsUtil() {
    }

    /**
     * Java-serialised object as a Base64 string; null when it cannot be written.
     */
    public static String Object2String(Object object) {
        // The object and everything it references must be Serializable, or writeObject throws and
        // null is returned.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the stream's buffered data before the bytes are taken.
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            DlnaLog.logThrowable(TAG, e);
            return null;
        }
    }

    public static Object String2Object(String text) {
        try {
            // Uses the same NO_WRAP flag as Object2String; null or malformed text ends in the
            // catch and gives null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DlnaLog.logThrowable(TAG, e);
            return null;
        }
    }

    /**
     * Answers a push request. A failure carries "fullErrorCode:message", unless the message already
     * starts with a 12-character code and ':'.
     */
    public static void doPushCallback(IQimoResultListener listener, int deviceType, int errorCode, String errorMsg, String videoType) {
        if (listener == null) {
            return;
        }
        String msg = errorMsg == null ? "" : errorMsg;
        // Only the first ':' is looked at, so any message whose first colon sits at index 12 is
        // left alone, code or not; a success (0) keeps its message unchanged.
        if (errorCode != 0 && msg.indexOf(':') != 12) {
            msg = getFullErrorCode(deviceType, errorCode, videoType) + ":" + msg;
        }
        listener.onQimoResult(new QimoActionStringResult(errorCode, msg));
    }

    /**
     * Twelve characters: "A", protocol type (3 digits), content type (2 digits), error code (6
     * digits). Empty for success (0).
     */
    public static String getFullErrorCode(int deviceType, int errorCode, String ctype) {
        if (errorCode == 0) {
            return "";
        }
        return buildErrorCode(getXytpByDeviceType(deviceType), ctype, errorCode);
    }

    /**
     * The code of a result without an error of its own: error part 000000.
     */
    public static String getDefaultErrorCode(String xytp, String ctype) {
        return buildErrorCode(xytp, ctype, 0);
    }

    private static String buildErrorCode(String xytp, String ctype, int errorCode) {
        // Each part is zero-padded, e.g. xytp "1", ctype "2" and error 5 give "A00102000005";
        // wider values are not cut, so error 1234567 gives a 13-character code that doPushCallback
        // would no longer recognise.
        return String.format(Locale.US, "A%03d%02d%06d", toInt(xytp), toInt(ctype), errorCode);
    }

    private static int toInt(String value) {
        try {
            // Null, empty or non-numeric text counts as 0, so the format never gets a bad value.
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getXytpByDeviceType(int deviceType) {
        // A descriptor carrying only the type lets DeviceUtils categorise a bare type number.
        QimoDevicesDesc device = new QimoDevicesDesc();
        device.type = deviceType;
        return DeviceUtils.getTypeCategory(device);
    }

    public static String getPsdetpByType(QimoDevicesDescInPlugin device) {
        return DeviceUtils.getDeviceTypeCode(device);
    }

    public static String getName(QimoDevicesDescInPlugin device) {
        return DeviceUtils.getFriendlyName(device);
    }

    public static String getManufacturer(QimoDevicesDescInPlugin device) {
        return DeviceUtils.getManufacturer(device);
    }

    public static boolean isLeboDlnaDevice(QimoDevicesDescInPlugin device) {
        // A null device counts as not matching.
        return device != null && device.mIsLld;
    }

    public static boolean isXiaoMiMobile() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getVersionName(Context context) {
        try {
            // Empty when the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showDialog(Activity activity, int messageResId) {
        // Nothing is shown for a null or finishing activity; the single button has no click action
        // of its own and just closes the dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog2.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(R.string.player_cast_cant_get_token_confirmed, null)
                .show();
    }
}
