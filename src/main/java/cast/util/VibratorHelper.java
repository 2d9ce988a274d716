/*
 * Singleton wrapper around the system Vibrator, which is fetched from the application context when
 * the instance is created. vibrate plays one short pattern once, and does nothing on a device
 * without a vibrator.
 */
package cast.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;

import org.velreren.context.QyContext;

public class VibratorHelper {

    private static final String TAG = "x";

    private static final class InstanceHolder {
        private static final VibratorHelper INSTANCE = new VibratorHelper();
    }

    public static VibratorHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private VibratorHelper() {
    }

    private final Vibrator vibrator = (Vibrator) QyContext.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);

    @SuppressLint("MissingPermission")
    public void vibrate(String form) {
        if (!(this.hasVibrator())) {
            DlnaLog.logWarning(TAG, " vibrate # have NO Vibrator!");
            return;
        }
        DlnaLog.logDebug(TAG, " vibrate # form:", form);
        // The form argument is only logged and the pattern is always mediumPattern; a repeat index
        // of -1 plays it once.
        vibrator.vibrate(mediumPattern, -1);
    }

    public boolean hasVibrator() {
        // getSystemService may return null, so both a null service and a device without a vibrator
        // count as having none.
        return (vibrator != null) && vibrator.hasVibrator();
    }

    private static final long[] shortPattern = new long[]{20, 10, 20};
    /**
     * Values are in milliseconds: wait 15, vibrate 20, then an off span of 15.
     */
    private static final long[] mediumPattern = new long[]{15, 20, 15};
    private static final long[] longPattern = new long[]{10, 30, 10};
}
