// Stand-in for the host app's lenient number parsing.
package com.velreren.baselib.utils;

public class NumConvertUtils {
    public static int toInt(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseInt(String s, int def) {
        return toInt(s, def);
    }
}
