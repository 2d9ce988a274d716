// Stand-in for the host app's preferences facade over Android SharedPreferences.
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesFactory {
    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name != null ? name : context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String def) {
        return sp(context, null).getString(key, def);
    }

    public static boolean get(Context context, String key, boolean def) {
        return sp(context, null).getBoolean(key, def);
    }

    public static long get(Context context, String key, long def, String name) {
        return sp(context, name).getLong(key, def);
    }

    public static void set(Context context, String key, String value) {
        sp(context, null).edit().putString(key, value).apply();
    }

    public static void set(Context context, String key, boolean value) {
        sp(context, null).edit().putBoolean(key, value).apply();
    }

    public static void set(Context context, String key, long value, String name, boolean commitNow) {
        SharedPreferences.Editor e = sp(context, name).edit().putLong(key, value);
        if (commitNow) e.commit();
        else e.apply();
    }
}
