// Stand-in for the host app's package helper.
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtil {
    public static String getVersionName(Context context) {
        try {
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
