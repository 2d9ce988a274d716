/*
 * Singleton that turns drag gestures into repeated position and volume changes on the cast device.
 * updateProcessor stores the gesture state from touch events, and a move starts a daemon Timer
 * that ticks every 100 ms. Each tick of TouchEventTask reads the shared fields, posts position
 * changes or whole volume steps to the JobManagerUtils queue, and may vibrate. After an up or
 * cancel event, the next tick sends the final position and resets and pauses the state.
 * stopAndRelease cancels the timer. The lock guards starting, resetting, releasing and volume
 * accumulation; updateProcessor writes fields without it.
 */
package app.cast.control;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.basecore.utils.ExceptionUtils;

import app.cast.state.CastException;
import app.cast.state.TouchAction;
import cast.util.DlnaLog;
import cast.util.VibratorHelper;

/**
 * 手势事件处理器
 */
public class TouchProcessor {
    /**
     * Used as the log tag, as the vibrator caller tag and as the tag for posted jobs.
     */
    final static String TAG = "P";

    private int distanceY = -1;
    /**
     * Idle volume step size; a huge value keeps the volume total below one step until a real
     * distance is supplied.
     */
    private int distance = Integer.MAX_VALUE >> 1;
    /**
     * Running vertical distance for volume, reduced by whole steps inside the timer task.
     */
    int changeVolumeDis = 0;
    /**
     * Idle interval so large that the time since the last vibration cannot reach it, so nothing
     * vibrates before a move supplies a real interval.
     */
    private long vibrateInterval = Long.MAX_VALUE >> 1;
    private boolean isAbsolute = false;

    /**
     * Starts true, so ticks do nothing until startTimer clears it; resetState sets it back to
     * true.
     */
    private boolean paused = true;

    /**
     * Set by an up or cancel event and cleared by the next tick, which acts on it once.
     */
    private boolean actionUp = false;
    /**
     * Set on each move and cleared after a vibration, so each move event can cause at most one
     * vibration.
     */
    private boolean needVibrate = false;

    private TouchAction touchAction = TouchAction.ACTION_NONE;

    private final Object lock = new Object();

    private TouchProcessor() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final TouchProcessor INSTANCE = new TouchProcessor();
    }

    public static TouchProcessor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Package-visible, fetched once when the singleton is built.
     */
    final DlnaCastController controller = DlnaCastController.getInstance();
    private final VibratorHelper vibrator = VibratorHelper.getInstance();

    /**
     * Creates the Timer only while none exists, with its first tick right away and then every 100
     * ms; later calls just unpause. A daemon timer does not keep the process alive.
     */
    private void startTimer() {
        synchronized (lock) {
            DlnaLog.logDebug(TAG, " start #");
            if (timer == null) {
                timerTask = new TouchEventTask();
                timer = new Timer(true);
                timer.schedule(timerTask, 0, 100);
                DlnaLog.logDebug(TAG, " start # mTimerTask schedule!");
            }
            paused = false;
            DlnaLog.logDebug(TAG, " start # mIsPaused to false!");
        }
    }


    /**
     * Restores the idle defaults and pauses ticking, but leaves the Timer running and does not
     * touch actionUp.
     */
    private void resetState() {
        synchronized (lock) {
            paused = true;
            touchAction = TouchAction.ACTION_NONE;

            vibrateInterval = Long.MAX_VALUE >> 1;
            distanceY = -1;
            distance = Integer.MAX_VALUE >> 1;
            changeVolumeDis = 0;
            isAbsolute = false;
            needVibrate = false;
        }
    }


    /**
     * Nulls both fields after cancelling, so the next startTimer builds a new Timer and task.
     */
    public void stopAndRelease() {
        synchronized (lock) {
            DlnaLog.logDebug(TAG, " stopAndRelease #");
            resetState();

            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }


    /**
     * Only moves with CHANGE_POSITION or CHANGE_VOLUME update state and start the timer. Up and
     * cancel only record the end, and a later tick acts on it.
     */
    public void updateProcessor(int eventAction, @NonNull TouchAction action, int distanceY, int distance,
                                long vibrateInterval, boolean isAbsolute) {
        switch (eventAction) {
            case MotionEvent.ACTION_MOVE:
                DlnaLog.logDebug(TAG, " updateProcessor # eventType: ACTION_MOVE! action:", action, "!");
                if (action == TouchAction.CHANGE_POSITION ||
                        action == TouchAction.CHANGE_VOLUME) {
                    this.distanceY = distanceY;
                    this.vibrateInterval = vibrateInterval;
                    this.isAbsolute = isAbsolute;
                    touchAction = action;
                    // Becomes the volume step size and the divisor in the timer task, so a value
                    // of 0 fails there and ends up in its catch.
                    this.distance = Math.abs(distance);
                    needVibrate = true;
                    startTimer();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                DlnaLog.logDebug(TAG, " updateProcessor # eventType: ACTION_UP or ACTION_CANCEL! action:", action, "!");
                actionUp = true;
                // For volume only the action is kept here, so any leftover distance below one step
                // is dropped when the tick resets state.
                touchAction = action;
                if (touchAction == TouchAction.CHANGE_POSITION) {
                    this.distanceY = distanceY;
                    this.isAbsolute = isAbsolute;
                }
                break;
            default:
                DlnaLog.logWarning(TAG, " updateProcessor # eventType is ", eventAction, " ignore!");
                break;
        }
    }

    /**
     * Runs on the Timer thread and reads fields written by updateProcessor from the caller's
     * thread.
     */
    private class TouchEventTask extends TimerTask {

        /**
         * Starts at 0, so the first vibration passes the interval check for any interval up to the
         * current time.
         */
        private long lastVibrateTime = 0;

        @Override
        public void run() {
            try {
                if (paused) {
                    DlnaLog.logWarning(TAG, " TouchEventTask # paused , ignore!");
                    return;
                }

                // An up takes priority over a normal tick. Position sends one last change with
                // isFinal true, then resets; volume just resets.
                if (actionUp) {
                    actionUp = false;

                    if (touchAction == TouchAction.CHANGE_POSITION) {
                        sendPositionChange(distanceY, isAbsolute, true);
                        resetState();
                    } else if (touchAction == TouchAction.CHANGE_VOLUME) {
                        resetState();
                    }
                    return;
                }

                switch (touchAction) {
                    case CHANGE_POSITION:
                        sendPositionChange(distanceY, isAbsolute, false);

                        // Intervals of 100 ms or less, the tick period, vibrate on any tick where
                        // needVibrate is set. Longer intervals need that much time since the last
                        // vibration. For example, with an interval of 500 and the last vibration
                        // 300 ms ago, this tick skips and needVibrate stays set for the next tick.
                        if (needVibrate && (vibrateInterval <= 100 || System.currentTimeMillis() - lastVibrateTime >= vibrateInterval)) {
                            DlnaLog.logDebug(TAG, " TouchEventTask # vibrate X");
                            vibrator.vibrate(TAG);
                            lastVibrateTime = System.currentTimeMillis();
                            needVibrate = false;
                        } else {
                            DlnaLog.logDebug(TAG, " TouchEventTask # vibrate X,ignore!");
                        }
                        break;
                    case CHANGE_VOLUME:
                        // Each tick subtracts the latest distanceY, so the same offset is added
                        // again until the next move or a reset. Example with distance 50 and
                        // distanceY -20: the total goes 20, 40, 60; then changeCount is 1 and 10
                        // remains. Division truncates toward zero, so -130 gives -2 steps and
                        // leaves -30.
                        synchronized (lock) {
                            int distanceY = TouchProcessor.this.distanceY;
                            changeVolumeDis = changeVolumeDis - distanceY;
                            DlnaLog.logDebug(TAG, "touch volum mChangeVolumVerticalDis = ", changeVolumeDis, " dis = ", distance);
                            int aimDistance = distance;
                            if (Math.abs(changeVolumeDis) >= aimDistance) {
                                int changeCount = changeVolumeDis / aimDistance;
                                DlnaLog.logDebug(TAG, "changeVolume # changeCount=", changeCount, ",mChangeVolumVerticalDis = ", -changeVolumeDis, ",distanceY = ", -distanceY);
                                changeVolume(changeCount);
                                changeVolumeDis -= changeCount * aimDistance;
                            }
                        }

                        if (needVibrate && (vibrateInterval <= 100 || System.currentTimeMillis() - lastVibrateTime >= vibrateInterval)) {
                            DlnaLog.logWarning(TAG, " TouchEventTask # vibrate Y");
                            vibrator.vibrate(TAG);
                            lastVibrateTime = System.currentTimeMillis();
                            needVibrate = false;
                        } else {
                            DlnaLog.logDebug(TAG, " TouchEventTask # vibrate Y,ignore!");
                        }
                        break;
                    default:
                        DlnaLog.logWarning(TAG, " TouchEventTask # mCurrentTouchAction is ", touchAction, " ignore!");
                        break;
                }
            } catch (Throwable t) {
                DlnaLog.logThrowable(TAG, t);
                ExceptionUtils.printStackTrace(t);
                if (DebugLog.isDebug()) {
                    throw new CastException("please check TouchEventTask # Exception!", t);
                }
            }
        }
    }


    /**
     * Hands the position change to the JobManagerUtils queue under the "Cast.touchEvent" group, so
     * the send runs off the timer thread.
     */
    private void sendPositionChange(int distance, boolean isAbsolute, boolean isFinal) {
        JobManagerUtils.post(new SendPositionTask(TouchProcessor.this, distance, isAbsolute, isFinal),
                502, 0, "Cast.touchEvent", TAG);
    }

    /**
     * Posts one VolumeChangeTask carrying the whole signed step count for this tick.
     */
    private void changeVolume(int changeCount) {
        JobManagerUtils.post(new VolumeChangeTask(TouchProcessor.this, changeCount),
                502, 0, "Cast.touchEvent", TAG);
    }

}
