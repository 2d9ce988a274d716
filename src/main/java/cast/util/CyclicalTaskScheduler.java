/*
 * Drives four singleton checks from one daemon Timer that ticks every second: PositionTask,
 * StateTask, AdPositionChecker and DeviceFoundChecker run in that order on the timer thread on
 * each tick. start() and stopAndRelease() share a lock, so only one Timer exists at a time and
 * repeated calls are ignored. clearPending() changes the two tasks' running flags without taking
 * that lock.
 */
package cast.util;

import java.util.Timer;
import java.util.TimerTask;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;

import app.cast.state.CastException;

public class CyclicalTaskScheduler {
    private static final String TAG = "k";
    private final Object lock = new Object();
    private final PositionTask playerStateTask = PositionTask.getInstance();
    private final StateTask progressTask = StateTask.getInstance();
    private final AdPositionChecker adPositionChecker = AdPositionChecker.getInstance();
    private final DeviceFoundChecker deviceFoundChecker = DeviceFoundChecker.getInstance();
    private Timer timer;
    private TimerTask task;

    private CyclicalTaskScheduler() {
    }

    public static CyclicalTaskScheduler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Starting twice keeps the existing Timer; the first tick runs immediately, then every 1000
     * ms.
     */
    public void start() {
        DlnaLog.logDebug(TAG, " start #");
        synchronized(this.lock) {
            if (this.timer != null) {
                DlnaLog.logDebug(TAG, " start # already Started,ignore!");
            } else {
                this.task = new CyclicalTask();
                this.timer = new Timer(true);
                this.timer.schedule(this.task, 0L, 1000L);
                DlnaLog.logDebug(TAG, " start # mTimerTask schedule!");
            }

        }
    }

    /**
     * Cancels and purges the Timer before the task; after this, start() builds a fresh Timer and
     * task, since a cancelled Timer cannot be reused.
     */
    public void stopAndRelease() {
        DlnaLog.logDebug(TAG, " stopAndRelease #");
        synchronized(this.lock) {
            if (this.timer == null) {
                this.task = null;
                DlnaLog.logDebug(TAG, " stopAndRelease # already Stopped,ignore!");
            } else {
                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
                if (this.task != null) {
                    this.task.cancel();
                    this.task = null;
                }

                DlnaLog.logDebug(TAG, " stopAndRelease # mDaemonTimer to null!");
            }

        }
    }

    /** Drops the outstanding position and state requests, so the next tick asks again. */
    public void clearPending() {
        playerStateTask.running = false;
        progressTask.running = false;
    }

    private static final class Holder {
        private static final CyclicalTaskScheduler INSTANCE = new CyclicalTaskScheduler();

        private Holder() {
        }
    }

    /**
     * Each tick runs the four checks in sequence on the one timer thread, so no check overlaps
     * another.
     */
    private class CyclicalTask extends TimerTask {
        private CyclicalTask() {
        }

        @Override
        public void run() {
            // A throw from any check skips the checks after it for this tick. The catch keeps the
            // Timer alive, because an uncaught exception ends a Timer's thread; in debug builds
            // the exception is rethrown as CastException and escapes that thread.
            try {
                CyclicalTaskScheduler.this.playerStateTask.run();
                CyclicalTaskScheduler.this.progressTask.run();
                CyclicalTaskScheduler.this.adPositionChecker.run();
                CyclicalTaskScheduler.this.deviceFoundChecker.run();
            } catch (Throwable throwable) {
                DlnaLog.logThrowable(CyclicalTaskScheduler.TAG, throwable);
                ExceptionUtils.printStackTrace(throwable);
                if (DebugLog.isDebug()) {
                    throw new CastException("please check CyclicalTask # Exception!", throwable);
                }
            }

        }
    }
}
