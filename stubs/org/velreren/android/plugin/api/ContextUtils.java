// Stand-in for the host app's plug-in context helpers: answers from the given Context.
package org.velreren.android.plugin.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ContextUtils {
    public static String getPluginPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    public static PackageInfo getPluginPackageInfo(Context context) {
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Context getOriginalContext(Context context) {
        if (context == null) return null;
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
