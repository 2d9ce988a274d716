// Stand-in for the host app's business log: message and arguments joined, written to android.util.Log.
package org.velreren.android.corejar.bizlog;

import android.util.Log;

public class BLog {
    private static String join(String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        if (args != null) for (Object a : args) sb.append(a);
        return sb.toString();
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, join(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, join(msg, args));
    }

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag, join(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, join(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, join(msg, args));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
