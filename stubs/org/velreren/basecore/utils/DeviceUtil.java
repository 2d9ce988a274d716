// Stand-in for the host app's core device info helper.
package org.velreren.basecore.utils;

import android.os.Build;

public class DeviceUtil {
    public static String getOSVersionInfo() {
        return Build.VERSION.RELEASE;
    }
}
