/*
 * Runs a periodic count-up on a daemon Timer and hands each tick's count to a CountDownListener
 * through CountDownTask, which reads and advances elapsedCount directly. restart() and stop() are
 * synchronized and own the Timer and task fields.
 */
package cast.util;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTimerHelper {
    static final String TAG = "i";
    final CountDownListener listener;
    int elapsedCount = 0;
    final int maxCount;
    private final long periodMillis;
    private Timer timer = null;
    private TimerTask task = null;

    public CountDownTimerHelper(@NonNull CountDownListener countDownListener, long periodMillis, int maxCount) {
        this.listener = countDownListener;
        this.maxCount = maxCount;
        // Periods at or below 100 ms are raised to 100, so 50 becomes 100.
        if (periodMillis <= 100L) {
            periodMillis = 100L;
        }

        this.periodMillis = periodMillis;
    }

    /**
     * Cancels any running timer first, resets the count to 0, and schedules a new task with no
     * initial delay, so the listener sees 0 at once.
     */
    public synchronized void restart() {
        DlnaLog.logDebug(TAG, " restart #");
        if (this.timer != null) {
            DlnaLog.logWarning(TAG, " restart # need cancel last Timer!");
            this.stop();
        }

        this.elapsedCount = 0;
        DlnaLog.logDebug(TAG, " restart # new TimerTask!");
        this.task = new CountDownTask(this);
        this.timer = new Timer(true);
        this.timer.schedule(this.task, 0L, this.periodMillis);
        DlnaLog.logDebug(TAG, " restart # mTimerTask schedule!");
    }

    public synchronized void stop() {
        DlnaLog.logDebug(TAG, " stop #");
        if (this.task != null) {
            DlnaLog.logDebug(TAG, " stop # cancel TimerTask!");
            this.task.cancel();
            this.task = null;
        }

        // A cancelled Timer cannot be scheduled again, so it is dropped and restart() creates a
        // new one.
        if (this.timer != null) {
            DlnaLog.logDebug(TAG, " stop # cancel Timer!");
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }

    }

    public interface CountDownListener {
        void onCountDown(int count);
    }
}
