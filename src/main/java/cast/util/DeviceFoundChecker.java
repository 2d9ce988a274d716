/*
 * Polls whether CastManager has any devices once per run() call, for at most ten calls after
 * resetRetryCount(). On the first hit it stops polling and posts DeviceFoundNotifier to the
 * current activity's UI thread.
 */
package cast.util;

import android.app.Activity;

import app.cast.CastDataCenter;
import app.cast.CastManager;

public class DeviceFoundChecker implements Runnable {
    static final String TAG = "g";
    // 10 marks the check as finished; resetRetryCount() restarts it
    private int retryCount = 10;

    public static DeviceFoundChecker getInstance() {
        return Holder.INSTANCE;
    }

    public void resetRetryCount() {
        this.retryCount = 0;
    }

    @Override
    public void run() {
        // A counter of 10 means idle or done; the counter starts there, so nothing is polled until
        // resetRetryCount() is called.
        if (this.retryCount >= 10) {
            DlnaLog.logDebug(TAG, " check has devices count:", this.retryCount, "ignore!");
        } else {
            ++this.retryCount;
            DlnaLog.logDebug(TAG, " check has devices:", this.retryCount, "");
            if (CastManager.getInstance().hasDevices()) {
                DlnaLog.logDebug(TAG, " check has devices: found!");
                this.retryCount = 10;
                Activity activity = CastDataCenter.getInstance().getActivity();
                // With no activity the notification is dropped, but polling has still stopped.
                if (activity != null) {
                    activity.runOnUiThread(new DeviceFoundNotifier(this));
                }

            }
        }
    }

    private DeviceFoundChecker() {
    }

    private static final class Holder {
        private static final DeviceFoundChecker INSTANCE = new DeviceFoundChecker();

        private Holder() {
        }
    }
}
