// Stand-in for the host app's global context: answers from the application Context and its package info.
package org.velreren.context;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class QyContext {
    public static Context sAppContext = currentApp();

    private static Context currentApp() {
        Context app = ActivityThread.currentApplication();
        return app != null ? app : sAppContext;
    }

    public static Context getAppContext() {
        sAppContext = currentApp();
        return sAppContext;
    }

    public static synchronized String getQiyiId(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("qy_context", Context.MODE_PRIVATE);
        String id = sp.getString("qyid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("qyid", id).apply();
        }
        return id;
    }

    public static String getClientVersion(Context context) {
        try {
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppChannelKey() {
        return metaData("app_key");
    }

    public static String getHuiduVersion() {
        return metaData("huidu_version");
    }

    private static String metaData(String key) {
        Context ctx = getAppContext();
        if (ctx == null) return "";
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Object v = ai.metaData == null ? null : ai.metaData.get(key);
            return v == null ? "" : String.valueOf(v);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
