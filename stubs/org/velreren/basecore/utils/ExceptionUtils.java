// Stand-in for the host app's exception logger.
package org.velreren.basecore.utils;

import android.util.Log;

public class ExceptionUtils {
    public static void printStackTrace(Throwable t) {
        Log.w("ExceptionUtils", String.valueOf(t), t);
    }
}
