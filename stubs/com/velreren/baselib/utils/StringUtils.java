// Stand-in for the host app's string helpers.
package com.velreren.baselib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmptyStr(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmptyList(List<?> l) {
        return l == null || l.isEmpty();
    }

    public static boolean isEmptyArray(Object[] a, int minLength) {
        return a == null || a.length < minLength;
    }

    public static int toInt(String s, int def) {
        return NumConvertUtils.toInt(s, def);
    }

    public static String toStr(Object o, String def) {
        return o == null ? def : String.valueOf(o);
    }

    public static String encodingUTF8(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String encoding(String s) {
        return encodingUTF8(s);
    }

    public static String[] split(String separator, String text) {
        return text == null ? null : text.split(Pattern.quote(separator));
    }

    public static String stringForTime(int millis) {
        int total = Math.max(0, millis / 1000);
        int h = total / 3600;
        int m = total / 60 % 60;
        int s = total % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
