// Stand-in for the host app's flavour check: which host app build (by package name) runs the plug-in.
package org.velreren.context.utils;

import android.content.Context;

public class ApkInfoUtil {
    private static boolean is(Context context, String pkg) {
        return context != null && pkg.equals(context.getPackageName());
    }

    public static boolean isQiyiPackage(Context context) {
        return is(context, "com.velreren.video");
    }

    public static boolean isQiyiHdPackage(Context context) {
        return is(context, "com.velreren.video.pad");
    }

    public static boolean isPpsPackage(Context context) {
        return is(context, "com.velreren.video.pps");
    }

    public static boolean isGlayPackage(Context context) {
        return is(context, "com.velreren.video.lite");
    }
}
