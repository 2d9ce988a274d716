// Stand-in for Fresco's FLog: holds the minimum logging level.
package com.facebook.common.logging;

import android.util.Log;

public class FLog {
    public static final int VERBOSE = Log.VERBOSE;
    private static int minimumLevel = Log.WARN;

    public static void setMinimumLoggingLevel(int level) {
        minimumLevel = level;
    }
}
