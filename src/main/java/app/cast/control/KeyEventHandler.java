/*
 * Turns press and release events from the cast control panel's volume and seek keys into
 * single-tap or long-press playback commands. processKeyPanelEvent records a press by starting the
 * action directly, but a release only sets a flag. A shared daemon Timer running KeyEventTask
 * notices that flag on its next tick and finishes the action; while the key is still held past the
 * long-press threshold, each tick repeats the action instead. All action state (current key, press
 * time, paused, processing) is read and written under one lock so the UI thread and the timer
 * thread see a consistent key.
 */
package app.cast.control;

import android.view.MotionEvent;

import app.cast.playback.FakeTimeManager;
import app.event.DlnaMessageEvent;
import cast.pingback.CastPingback;
import app.cast.state.CastException;
import cast.util.DlnaLog;
import cast.util.VibratorHelper;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import java.util.Timer;
import java.util.TimerTask;

import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.utils.ExceptionUtils;

public class KeyEventHandler {
    /**
     * Used as the log tag and also passed to the vibrator helper on every press and long-press
     * tick.
     */
    static final String TAG = "I";
    //连续操作间隔长度（毫秒）
    private static final int REPEAT_INTERVAL_MS = 100;
    //长按判定时长（毫秒）
    private static final int LONG_PRESS_MS = 400;
    // 当前处理的keyTag
    private String currentKeyTag = null;
    //长按定时器
    private Timer timer;
    /**
     * Created together with timer in startNewAction and cleared only by stopAndRelease, so one
     * task keeps ticking across many presses.
     */
    private TimerTask timerTask;
    //是否处于处理状态
    boolean processing = false;
    //是否暂停了长按处理
    private boolean paused = true;
    //长按开始时间
    private long pressTime = Long.MAX_VALUE/2;
    //是否已松开按键
    private boolean released = false;
    //音量结束操作监听
    private final IQimoResultListener singleTapListener = new VolumeResultListener(this);
    //fast forward/backward相关事件监听
    private final IQimoResultListener seekListener = new SeekResultListener(this);
    //连续事件操作监听
    private final IQimoResultListener continuousListener = new ProcessResultListener(this);
    /**
     * Guards the action state shared by processKeyPanelEvent (caller's thread) and KeyEventTask
     * (timer thread).
     */
    private final Object lock = new Object();

    /**
     * The six tags are loaded from string resources when the singleton is built, so the
     * application context must be available before getInstance is first called.
     */
    private final String halfFastForwardTag = QimoApplication.getContext().getString(R.string.dlanmodule_half_panel_key_fast_forward_tag);
    private final String halfFastBackwardTag = QimoApplication.getContext().getString(R.string.dlanmodule_half_panel_key_fast_backward_tag);
    private final String mainFastForwardTag = QimoApplication.getContext().getString(R.string.dlanmodule_main_panel_key_fast_forward_tag);
    private final String mainFastBackwardTag = QimoApplication.getContext().getString(R.string.dlanmodule_main_panel_key_fast_backward_tag);
    private final String volumeUpTag = QimoApplication.getContext().getString(R.string.dlanmodule_main_panel_key_volume_up_tag);
    private final String volumeDownTag = QimoApplication.getContext().getString(R.string.dlanmodule_main_panel_key_volume_down_tag);
    /**
     * Receives every volume and seek command; the listeners passed along with each call report
     * back into this handler.
     */
    private final DlnaCastController playActionDispatcher = DlnaCastController.getInstance();
    private final FakeTimeManager progressController = FakeTimeManager.getInstance();
    private final VibratorHelper vibratorHelper = VibratorHelper.getInstance();

    /**
     * 当前操作超出长按判定时长的时间
     *
     * @return 返回毫秒
     */
    private long getHoldTime() {
        // With pressTime at its idle value of Long.MAX_VALUE/2 this stays far negative without
        // overflowing, so no key counts as a long press; e.g. pressed 1000 ms ago gives 1000 - 400
        // = 600, a long press with 600 ms of extra hold.
        return System.currentTimeMillis() - pressTime - LONG_PRESS_MS;
    }

    private KeyEventHandler() {
    }

    /**
     * 开始新操作（单击或长按kDown）
     */
    private void startNewAction(String keyTag) {
        // processKeyPanelEvent has already filtered the tag, so this check only matters for other
        // callers.
        if (!isSupportedKeyTag(keyTag)) {
            DlnaLog.logVerbose(TAG, " startNewAction # keyTag is ", keyTag, " ignore!");
            return;
        }
        vibratorHelper.vibrate(TAG);
        DlnaLog.logDebug(TAG, " startNewAction # keyTag is ", keyTag, "!");
        synchronized (lock) {
            // The timer is made once and reused; later presses do not reschedule it, so their
            // first tick may come anywhere within 100 ms rather than after a fresh 400 ms delay.
            if (timer == null) {
                timerTask = new KeyEventTask();
                timer = new Timer(true);
                timer.schedule(timerTask, LONG_PRESS_MS, REPEAT_INTERVAL_MS);
                DlnaLog.logDebug(TAG, " startNewAction # mTimerTask schedule!");
            }
            // Setting paused to false last lets the next tick act on the new key; the press time
            // restarts the 400 ms long-press countdown.
            currentKeyTag = keyTag;
            pressTime = System.currentTimeMillis();
            paused = false;
        }
    }

    /**
     * 处理连续操作相关逻辑
     */
    private void doCurrentAction() {
        // Ticks during the first 400 ms of a hold do nothing, so a quick tap is handled only once,
        // by finishCurrentAction.
        boolean isLongClick = (getHoldTime() > 0);
        if (!isLongClick) {
            DlnaLog.logVerbose(TAG, " doCurrentAction # NOT LongClick , do nothing:", currentKeyTag,"!");
            return;
        }
        vibratorHelper.vibrate(TAG);
        // For every key, processing stays true after a command is sent, so repeated ticks do not
        // send another command; finishCurrentAction clears it and the listener passed here may do
        // so too.
        if (volumeUpTag.equals(currentKeyTag)) {
            if (processing) {
                DlnaLog.logVerbose(TAG, " doCurrentAction # processing , ignore:", currentKeyTag,"!");
            } else {
                processing = true;
                playActionDispatcher.onLongVolumeUp(continuousListener);
            }
        } else if (volumeDownTag.equals(currentKeyTag)) {
            if (processing) {
                DlnaLog.logVerbose(TAG, " doCurrentAction # processing , ignore:", currentKeyTag,"!");
            } else {
                processing = true;
                playActionDispatcher.onLongVolumeDown(continuousListener);
            }
        } else if (mainFastForwardTag.equals(currentKeyTag) || halfFastForwardTag.equals(currentKeyTag)) {
            // The new position is computed before the processing check, so the shown progress
            // keeps moving every tick even while a previous seek command is still pending.
            int newPosition = computeNewPosition(true);
            if (processing) {
                DlnaLog.logVerbose(TAG, " doCurrentAction # processing ", currentKeyTag, " newPosition:", newPosition);
            } else {
                processing = true;
                playActionDispatcher.onFastForward(newPosition, halfFastForwardTag.equals(currentKeyTag), continuousListener);
            }
        } else if (mainFastBackwardTag.equals(currentKeyTag) || halfFastBackwardTag.equals(currentKeyTag)) {
            int newPosition = computeNewPosition(false);
            if (processing) {
                DlnaLog.logVerbose(TAG, " doCurrentAction # processing ", currentKeyTag, " newPosition:", newPosition);
            } else {
                processing = true;
                playActionDispatcher.onFastBackward(newPosition, halfFastBackwardTag.equals(currentKeyTag), continuousListener);
            }
        } else {
            DlnaLog.logVerbose(TAG, " doCurrentAction # mCurrentKeyTag is ", currentKeyTag, " ignore!");
        }
    }

    /**
     * 结束操作（单击或长按kUp）
     */
    private void finishCurrentAction() {
        // Runs both from the timer (after a release) and from processKeyPanelEvent (to end any
        // older action on a new press), hence the lock.
        synchronized (lock) {
            paused = true;
            // When no key is active currentKeyTag is null, so this branch only resets state;
            // nothing is sent or reported.
            if (!isSupportedKeyTag(currentKeyTag)) {
                DlnaLog.logVerbose(TAG, " finishCurrentAction # mCurrentKeyTag is ", currentKeyTag, " ignore!");
            } else {
                // Measured at finish time, so a release that is noticed up to one tick late is
                // still judged by the total time the key was held.
                boolean isLongClick = getHoldTime() > 0;
                if (volumeUpTag.equals(currentKeyTag)) {
                    if (isLongClick) {
                        playActionDispatcher.onLongVolumeUpFinish(singleTapListener);
                    } else {
                        playActionDispatcher.volumeUp(singleTapListener);
                    }
                } else if (volumeDownTag.equals(currentKeyTag)) {
                    if (isLongClick) {
                        playActionDispatcher.onLongVolumeDownFinish(singleTapListener);
                    } else {
                        playActionDispatcher.volumeDown(singleTapListener);
                    }
                } else if (mainFastForwardTag.equals(currentKeyTag) || halfFastForwardTag.equals(currentKeyTag)) {
                    if (isLongClick) {
                        int newPosition = computeNewPosition(true);
                        playActionDispatcher.onFastForwardFinish(newPosition, seekListener);
                        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(14));
                    } else {
                        playActionDispatcher.stepForward(seekListener);
                    }
                } else if (mainFastBackwardTag.equals(currentKeyTag) || halfFastBackwardTag.equals(currentKeyTag)) {
                    if (isLongClick) {
                        int newPosition = computeNewPosition(false);
                        playActionDispatcher.onFastBackwardFinish(newPosition, seekListener);
                        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(14));
                    } else {
                        playActionDispatcher.stepBackward(seekListener);
                    }
                } else {
                    DlnaLog.logVerbose(TAG, " finishCurrentAction # mCurrentKeyTag is ", currentKeyTag, " ignore!");
                }
                // Must run before currentKeyTag is cleared below, since reportKeyAction reads it
                // to choose the report.
                reportKeyAction(isLongClick);
            }
            // Returning to the idle values makes getHoldTime negative again and lets the next long
            // press send a command.
            currentKeyTag = null;
            pressTime = Long.MAX_VALUE/2;
            processing = false;
        }
    }

    /**
     * The holder class defers construction until the first call and relies on class initialization
     * for one shared instance.
     */
    public static KeyEventHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final KeyEventHandler INSTANCE = new KeyEventHandler();
    }

    /**
     * 判断是否支持该keytag
     */
    private boolean isSupportedKeyTag(String keytag) {
        return volumeUpTag.equals(keytag) ||
                volumeDownTag.equals(keytag) ||
                mainFastForwardTag.equals(keytag) ||
                mainFastBackwardTag.equals(keytag) ||
                halfFastForwardTag.equals(keytag) ||
                halfFastBackwardTag.equals(keytag);
    }

    /**
     * 处理按键面板事件
     *
     * @param keyTag    按键ID
     * @param eventType 事件类型
     */
    public void processKeyPanelEvent(String keyTag, int eventType) {
        //校验按键与事件类型
        if (!isSupportedKeyTag(keyTag)) {
            DlnaLog.logVerbose(TAG, " processKeyPanelEvent # keyTag is ", keyTag, " ignore!");
            return;
        }
        // ACTION_MOVE passes this check but triggers nothing below apart from logging.
        if (!isValidEventType(eventType)) {
            DlnaLog.logVerbose(TAG, " processKeyPanelEvent # eventType is ", eventType, " ignore!");
            return;
        }
        long start = System.currentTimeMillis();
        DlnaLog.logDebug(TAG, "doTouchEvent # event:", eventType, "run,time:", start);
        // A press finishes whatever is still active and starts the new key at once; a release or
        // cancel only sets released, and the timer thread finishes the action on its next unpaused
        // tick.
        if (eventType == MotionEvent.ACTION_DOWN) {
            //按下时
            released = false;
            // Covers a new press arriving before the timer has handled the previous release, so
            // the old key still gets its finish command and report.
            this.finishCurrentAction();
            this.startNewAction(keyTag);
        } else if (eventType == MotionEvent.ACTION_CANCEL || eventType == MotionEvent.ACTION_UP) {
            //松开时
            released = true;
        }
        DlnaLog.logDebug(TAG, "doTouchEvent # event:", eventType, "run,process time:", (System.currentTimeMillis() - start));
    }

    /**
     * These are the four MotionEvent actions a panel key reports; any other value is dropped.
     */
    private boolean isValidEventType(int event) {
        return event == MotionEvent.ACTION_DOWN || event == MotionEvent.ACTION_MOVE ||
                event == MotionEvent.ACTION_CANCEL || event == MotionEvent.ACTION_UP;
    }

    /**
     * 计算当前的播放进度，控制进度显示
     */
    private int computeNewPosition(boolean isForward) {
        int newPosition;
        // Shown time and duration come from the fake progress, not from the player, so repeated
        // ticks build on the last value written below.
        int currPosition = progressController.getShowTime();
        int totalDuration = progressController.getShowDuration();
        //非线性调整调整时间
        int actionSeconds = calcSeekStep(getHoldTime(), totalDuration);
        // Positions are clamped to 0 and the total duration; e.g. shown 50000, step 20000,
        // duration 60000 gives 70000, clamped to 60000.
        if (isForward) {
            newPosition = currPosition + actionSeconds;
            if (newPosition > totalDuration) {
                newPosition = totalDuration;
            }
        } else {
            newPosition = currPosition - actionSeconds;
            if (newPosition < 0) {
                newPosition = 0;
            }
        }
        // Writes the position back so the next tick and the finish step continue from it.
        progressController.updateFakeTimeAndProtect(newPosition);
        return newPosition;
    }

    /**
     * Scheduled with a 400 ms first delay and a 100 ms period; each tick either finishes a
     * released key or repeats the held one.
     */
    private class KeyEventTask extends TimerTask {
        @Override
        public void run() {
            try {
                synchronized (lock) {
                    // Paused is true from a finish until the next press, so idle ticks do nothing.
                    if (paused) {
                        DlnaLog.logVerbose(TAG, " KeyEventTask # paused , ignore:", currentKeyTag,"!");
                        return;
                    }
                    // Clearing released before finishing makes the release act once; the finish
                    // then pauses further ticks.
                    if (released) {
                        released = false;
                        finishCurrentAction();
                    } else {
                        doCurrentAction();
                    }
                }
            } catch (Throwable t) {
                DlnaLog.logThrowable(TAG, t);
                ExceptionUtils.printStackTrace(t);
                // Outside debug builds the failure is only logged, so the Timer thread keeps
                // running; rethrowing would end that thread and all later ticks.
                if (DebugLog.isDebug()) {
                    throw new CastException("please check KeyEventTask # Exception!",t);
                }
            }
        }
    }

    /**
     * After this, timer is null and the next press builds a new Timer and task; the reset values
     * mirror those set by finishCurrentAction.
     */
    public void stopAndRelease() {
        DlnaLog.logDebug(TAG, " stopAndRelease #");
        synchronized (lock) {
            currentKeyTag = null;
            pressTime = Long.MAX_VALUE/2;
            processing = false;
            paused = true;
            // The task and the timer are both cancelled and purged so no tick fires afterwards.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Only the two seek tags belong to the half panel; volume keys are always main-panel.
     */
    public boolean isHalfPanelKey(String keytag) {
        return halfFastForwardTag.equals(keytag) || halfFastBackwardTag.equals(keytag);
    }

    /**
     * Chooses the report by key, panel and whether the press was long; unsupported or null tags
     * send nothing.
     */
    private void reportKeyAction(boolean isLongClick) {
        if (volumeUpTag.equals(currentKeyTag)) {
            if (isLongClick) {
                CastPingback.sendClickPingback("main_panel", "cast_key_panel", "vol_up_long");
            } else {
                CastPingback.sendClickPingback("main_panel", "cast_key_panel", "vol_up");
            }
        } else if (volumeDownTag.equals(currentKeyTag)) {
            if (isLongClick) {
                CastPingback.sendClickPingback("main_panel", "cast_key_panel", "vol_down_long");
            } else {
                CastPingback.sendClickPingback("main_panel", "cast_key_panel", "vol_down");
            }
        } else if (mainFastForwardTag.equals(currentKeyTag) || halfFastForwardTag.equals(currentKeyTag)) {
            if (isLongClick) {
                if (isHalfPanelKey(currentKeyTag)) {
                    CastPingback.sendClickPingback("half_panel", "play_control", "cast_h_cakj");
                } else {
                    CastPingback.sendClickPingback("main_panel", "cast_key_panel", "seek_ahead_long");
                }
            } else {
                if (isHalfPanelKey(currentKeyTag)) {
                    CastPingback.sendClickPingback("half_panel", "play_control", "cast_h_djkj");
                } else {
                    CastPingback.sendClickPingback("main_panel", "cast_key_panel", "seek_ahead");
                }
            }
        } else if (mainFastBackwardTag.equals(currentKeyTag) || halfFastBackwardTag.equals(currentKeyTag)) {
            if (isLongClick) {
                if (isHalfPanelKey(currentKeyTag)) {
                    CastPingback.sendClickPingback("half_panel", "play_control", "cast_h_cakt");
                } else {
                    CastPingback.sendClickPingback("main_panel", "cast_key_panel", "seek_back_long");
                }
            } else {
                if (isHalfPanelKey(currentKeyTag)) {
                    CastPingback.sendClickPingback("half_panel", "play_control", "cast_h_djkt");
                } else {
                    CastPingback.sendClickPingback("main_panel", "cast_key_panel", "seek_back");
                }
            }
        }
    }

    /**
     * The target is the hold time past the long-press threshold in milliseconds; duration and the
     * returned step share the units of the fake progress, compared here against minute values in
     * milliseconds.
     */
    private int calcSeekStep(long target, int duration) {
        // A missing or zero duration gives a zero step, so seeking leaves the shown position
        // unchanged apart from clamping.
        if (duration <= 0) {
            return 0;
        }
        // Clips up to one minute always step 1500 at a time however long the key is held.
        int timeSlot = 1500;
        if (duration <= 60 * 1000) {
            //1min以内短视频，1.5秒
            timeSlot = 1500;
        } else if (duration <= 50 * 60 * 1000) {
            //1min-50min常规视频，10秒调一次，10秒-30秒递增
            if (target <= 2000) {
                // For 1 to 50 minutes the step grows with the hold: e.g. 3000 ms past the
                // threshold is above 2000 and at most 4000, so each tick moves by 20000.
                timeSlot = 10000;
            } else if (target <= 4000) {
                timeSlot = 20000;
            } else {
                timeSlot = 30000;
            }
        } else {
            //50min-长视频
            if (target <= 2000) {
                // Longer videos step a fraction of their length: e.g. a 7200000 duration moves
                // 36000 per tick for the first 2000 ms, then 72000.
                timeSlot = duration / 200;
            } else {
                timeSlot = duration / 100;
            }
        }
        return timeSlot;
    }
}
