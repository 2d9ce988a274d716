/*
 * Process-wide tracker of how long casting has been in foreground and background use, plus the
 * remaining playback time. setUsedState first charges the time since the last update to the state
 * that was active, then switches state. updateUsedTime does that charging and hands the three
 * values to DlnaUtils on each call. Remaining time is computed only once updateFirstUseTime has
 * stored a positive first-use time. Callers lock on this instance, the same monitor that
 * updateUsedTime and resetUsedTime hold.
 */
package app.cast.state;

import app.cast.CastDataCenter;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

public class UsedTimeTracker {


    private static final String TAG = "d";

    // 使用状态：0 无，1 前台，2 后台
    private int usedState = 0;
    /**
     * 0 means not started and a positive value means started; a negative value waits for
     * updateFirstUseTime to flip its sign.
     */
    private long firstUseTime = 0; //作为是否开始投屏的一个判断

    /**
     * -1 marks that no interval is in progress; updateUsedTime overwrites it with the current time
     * on every call.
     */
    private long lastUpdateTime = -1;

    /**
     * The counters start at -1, so the first accumulation is one short: a single 10000 ms
     * foreground interval yields 9999.
     */
    private long foregroundUsedTime = -1;
    private long backgroundUsedTime = -1;
    private long savedRemainingTime = -1;

    private final CastDataCenter playerController = CastDataCenter.getInstance();


    /**
     * Holder idiom: the instance is created on first call, and JVM class initialization makes that
     * creation thread-safe.
     */
    public static UsedTimeTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private static final class SingletonHolder {
        private static final UsedTimeTracker INSTANCE = new UsedTimeTracker();
    }

    /**
     * 获取剩余观看时间
     *
     * @return 剩余时间
     */
    private long getRemainingUseTime() {

        // Until a positive first-use time is set, remaining time reports 0.
        if (firstUseTime <= 0) {
            DlnaLog.logDebug(TAG, "getRemainingUseTime # mFirstUseTime <= 0");
            return 0L;
        }

        // For example, a duration of 600000 and a play time of 150000 give 450000, in the unit
        // CastDataCenter uses.
        long remainingUseTime = playerController.getDuration() - playerController.getPlayTime();

        DlnaLog.logDebug(TAG, "getRemainingUseTime # remainingUseTime:", remainingUseTime);
        return remainingUseTime;

    }

    private UsedTimeTracker() {
    }

    private void saveUsedTimes() {
        DlnaUtils.setTm2(foregroundUsedTime);
        DlnaUtils.setTm3(backgroundUsedTime);
        DlnaUtils.setVtm(savedRemainingTime);
    }

    /**
     * 保存已使用的时间，先保存再更新状态,状态为最新状态+最后更新时间
     *
     * @param usedState 更新状态
     */
    public void setUsedState(int usedState) {
        // Charging before switching credits the elapsed time to the outgoing state, not the new
        // one.
        updateUsedTime();
        switch (usedState) {
            case 1:
            case 2: {
                this.usedState = usedState;
                if (lastUpdateTime == -1) {
                    lastUpdateTime = System.currentTimeMillis();
                    DlnaLog.logDebug(TAG, " saveUsedTimeAndUpdateUsedState # set mLastUpdateTime: ",
                            lastUpdateTime);
                }


                break;
            }
            case 0: {
                // Resetting to -1 leaves no open interval. The next call's updateUsedTime restarts
                // timing from that moment without charging anything for the time spent in state 0.
                this.usedState = 0;
                lastUpdateTime = -1;
                break;
            }
            // Any other value keeps the current state, although time was already charged above.
            default: {
                DlnaLog.logDebug(TAG,
                        " saveUsedTimeAndUpdateUsedState # got unknow state: ", usedState);
                break;
            }

        }


    }

    public long getSavedRemainingTime() {
        return savedRemainingTime;
    }

    public long getBackgroundUsedTime() {
        return backgroundUsedTime;
    }

    public long getForegroundUsedTime() {
        return foregroundUsedTime;
    }

    public void resetUsedTime() {

        synchronized (this) {
            DlnaLog.logDebug(TAG, " resetAndSaveUsedTime #");

            usedState = 0;
            firstUseTime = 0;
            foregroundUsedTime = -1;
            backgroundUsedTime = -1;
            savedRemainingTime = -1;
            lastUpdateTime = -1;
            saveUsedTimes();
        }


    }

    /**
     * 按当前状态累加已使用时间，并保存
     */
    public void updateUsedTime() {
        synchronized (this) {

            long currentTime = System.currentTimeMillis();

            // With state 0 this difference is discarded. The state becomes 1 or 2 only after an
            // updateUsedTime call has set lastUpdateTime, so -1 never reaches the counters.
            long usedTime = currentTime - lastUpdateTime;

            lastUpdateTime = currentTime;

            switch (usedState) {
                case 1: {

                    foregroundUsedTime += usedTime;
                    // Remaining time is refreshed only while the state is 1 or 2.
                    savedRemainingTime = getRemainingUseTime();
                    break;
                }
                case 2: {

                    backgroundUsedTime += usedTime;

                    savedRemainingTime = getRemainingUseTime();
                    break;
                }

                case 0:
                default:
                    break;


            }

            DlnaLog.logDebug(TAG, " updateAndSaveUsedTime # mUsedState:", usedState,
                    ",mUsedTimeForeground:",
                    foregroundUsedTime, ",mUsedTimeBackground: ", backgroundUsedTime,
                    ",mUseTimeRemaining:",
                    savedRemainingTime, ",usedTime: ", usedTime,
                    ",mLastUpdateTime:", lastUpdateTime - usedTime, ",currentTime: ", currentTime);

            saveUsedTimes();

        }


    }

    /**
     * A stored zero takes the argument as is. A negative stored value becomes positive by
     * negation, not by taking the argument: -5000 with an argument of 7000 becomes 5000. Any other
     * case is ignored.
     */
    public void updateFirstUseTime(long firstPushSuccessTime) {
        //未设置时直接赋值；为负值且收到有效时间时取反

        if (firstUseTime == 0) {
            firstUseTime = firstPushSuccessTime;
            DlnaLog.logDebug(TAG, "updateFirstUseTime # UsedTimePingback mFirstUseTime is: ",
                    firstUseTime);
        } else if (firstUseTime < 0 && firstPushSuccessTime > 0) {

            firstUseTime = -firstUseTime;
            DlnaLog.logDebug(TAG,
                    "updateFirstUseTime # UsedTimePingback  Invert mFirstUseTime to: ",
                    firstUseTime);

        } else {
            DlnaLog.logDebug(TAG,
                    "updateFirstUseTime # UsedTimePingback  ignore  firstPushSuccessTime:",
                    firstPushSuccessTime);
        }
    }

    public long getFirstUseTime() {
        return firstUseTime;

    }


}
