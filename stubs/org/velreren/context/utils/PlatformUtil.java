// Stand-in for the host app's platform identifiers: built from the host flavour and the device class.
package org.velreren.context.utils;

import android.content.Context;
import android.content.res.Configuration;

public class PlatformUtil {
    private static String device(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return ApkInfoUtil.isQiyiHdPackage(context) || size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getPlatformCode(Context context) {
        return "android_" + device(context);
    }

    public static String getBossPlatform(Context context) {
        return "boss_android_" + device(context);
    }
}
