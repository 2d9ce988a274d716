/*
 * Thin wrappers that send every message to BLog under the fixed tag DLNA; callers pass their own
 * short tag as the message and the rest as arguments.
 */
package cast.util;

import org.velreren.android.corejar.bizlog.BLog;

public class DlnaLog {
    private static boolean enabled = true;

    public DlnaLog() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void logError(String msg, Object... args) {
        BLog.e("DLNA", msg, args);
    }

    public static void logInfo(String msg, Object... args) {
        BLog.i("DLNA", msg, args);
    }

    public static void logErrorMessage(String errorMsg, Object... args) {
        BLog.e("DLNA", errorMsg, args);
    }

    public static void logVerbose(String msg, Object... args) {
        BLog.v("DLNA", msg, args);
    }

    public static void logWarning(String msg, Object... args) {
        BLog.w("DLNA", msg, args);
    }

    public static void logDebug(String msg, Object... args) {
        BLog.d("DLNA", msg, args);
    }

    /**
     * Uses the throwable's message as the detail and falls back to a fixed text when the throwable
     * or its message is null; className becomes the message and methodName the first argument.
     */
    public static void logException(String className, String methodName, Throwable throwable) {
        String trace = "Exception Trace";
        if (throwable != null) {
            trace = throwable.getMessage();
        }

        if (trace == null) {
            trace = "Exception Trace";
        }

        BLog.e("DLNA", className, new Object[]{methodName, trace});
    }

    public static void logThrowable(String msg, Throwable throwable) {
        BLog.e("DLNA", msg, throwable);
    }
}
