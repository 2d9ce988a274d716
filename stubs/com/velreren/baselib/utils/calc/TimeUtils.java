// Stand-in for the host app's time helpers.
package com.velreren.baselib.utils.calc;

import java.util.Calendar;

public class TimeUtils {
    public static boolean isSameDayOfMillis(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
