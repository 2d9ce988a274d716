// Stand-in for the host app's device info helper.
package com.velreren.baselib.utils.device;

import android.os.Build;

public class DeviceUtil {
    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getUserAgentInfo() {
        String ua = System.getProperty("http.agent");
        return ua != null ? ua : "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
    }
}
