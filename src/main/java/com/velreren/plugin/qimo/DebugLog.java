package com.velreren.plugin.qimo;

import android.util.Log;

import com.velreren.plugin.qimo.filelogger.LogCollector;

/**
 * Tagged logcat logging of the plug-in's own screens; the parts of a message are joined. While the
 * log collector runs, each line also goes to the log file.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void v(String tag, String... msg) {
        print(Log.VERBOSE, 'V', tag, msg);
    }

    public static void log(String tag, String... msg) {
        print(Log.DEBUG, 'D', tag, msg);
    }

    public static void i(String tag, String... msg) {
        print(Log.INFO, 'I', tag, msg);
    }

    public static void w(String tag, String... msg) {
        print(Log.WARN, 'W', tag, msg);
    }

    public static void e(String tag, String... msg) {
        print(Log.ERROR, 'E', tag, msg);
    }

    private static void print(int priority, char type, String tag, String[] msg) {
        StringBuilder text = new StringBuilder();
        for (String part : msg) {
            text.append(part);
        }
        Log.println(priority, tag, text.toString());
        LogCollector.write(type, tag, text.toString());
    }
}
