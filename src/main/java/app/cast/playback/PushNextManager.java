/*
 * Decides when a casting session should advance to the next video, using positions from
 * onPositionGot and video states from onVideoStateGot. Positions keep a current/last pair and feed
 * PositionStateTracker and, for devices where isCasting holds, SeekStateTracker. Each state after
 * the first is checked against end-of-video rules; when they are met, the next video is pushed
 * through DlnaCastController, and the manager then waits for a state 1 with a new title or
 * duration before resetting. A 15-second guard after recordPushTime blocks repeated automatic
 * pushes and shows a toast.
 */
package app.cast.playback;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.control.DlnaCastController;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;

import app.event.DlnaMessageEvent;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.velreren.plugin.qimo.R;

import org.teldetix.video.qimo.businessdata.CastVideoState;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.widget.ToastUtils;

public class PushNextManager
{
    private static final String TAG = "h";
    /**
     * 最后一次收到的视频状态
     */
    private CastVideoState lastVideoState = null;

    /**
     * 是否已经开始推送
     */
    private boolean pushNextStarted = false;
    /**
     * 当前拿到的时间点
     */
    private int currentPosition = -1;
    /**
     * 上一次拿到的时间点
     */
    private int lastPosition = -1;

    /**
     * 推送时记录的视频时长
     */
    private long pushedDuration = -1;

    /**
     * 推送时记录的视频标题
     */
    private String pushedTitle = "";
    /**
     * 最后一次推送的时间点
     */
    private long lastPushTime = -1;

    /**
     * Stays true once checkPushNextIllegal sets it, until recordPushTime or reset clears it,
     * blocking the tail and near-duration routes.
     */
    private boolean pushNextIllegal = false;

    private final CastDataCenter playerState = CastDataCenter.getInstance();

    /**
     * The CastManager singleton also serves as the lock shared by onPositionGot and the progress
     * checks.
     */
    private final CastManager skipConfig = CastManager.getInstance();

    private final DlnaCastController castController = DlnaCastController.getInstance();

    private final FakeTimeManager fakeTimeManager = FakeTimeManager.getInstance();

    private final PositionStateTracker positionRecorder = PositionStateTracker.getInstance();

    private final SeekStateTracker pushNextTracker = SeekStateTracker.getInstance();


    private static final class Holder
    {
        private static final PushNextManager instance = new PushNextManager();
    }

    //@formatter:off
    public static PushNextManager getInstance()
    {
        return Holder.instance;
    }

    //@formatter:on

    private PushNextManager()
    {
    }
    
    /**
     * 监控当前播放时间
     */
    public void onPositionGot(int newPlayTime) 
    {
        synchronized (skipConfig) 
        {
            // Trackers are updated before the duplicate check, so they also see repeated
            // positions, with the changed flag false.
            positionRecorder.updatePositionChanged(currentPosition != newPlayTime);
            if (isCasting()) 
            {
                pushNextTracker.updatePosition(newPlayTime);
            }
            
            // A repeated value is ignored so lastPosition keeps the previous distinct value; e.g.
            // 10000, 10000, 11000 leaves last 10000 and current 11000.
            if (currentPosition == newPlayTime) 
            {
                DlnaLog.logWarning(TAG, " onPositionGot # current position:", currentPosition, ",new position:", newPlayTime, "same position, ignore!");
                return;
            }
            
            DlnaLog.logDebug(TAG, " onPositionGot # old position:", lastPosition, ",current position:", currentPosition, ",new position:", newPlayTime);
            lastPosition = currentPosition;
            currentPosition = newPlayTime;
        }
    }

    /**
     * 监控视频状态
     */
    public void onVideoStateGot(@NonNull CastVideoState newVideoState)
    {
        DlnaLog.logDebug(TAG, " onNewVideoStateGot #", newVideoState);

        
        // The first state only seeds lastVideoState, since the state-transition test needs a
        // previous state.
        boolean isFirstVideoStateGot = lastVideoState == null;
        if 
        (isFirstVideoStateGot) 
        {
            DlnaLog.logDebug(TAG, " onVideoStateGot # isFirstVideoStateGot");
            lastVideoState = newVideoState;
            return;
        }
        
        if 
        (!pushNextStarted) 
        {
            boolean isGetPositionValid = positionRecorder.isForwardSeeking();
            boolean isGetPositionInvalid = positionRecorder.isBackwardSeeking();
            boolean isSkipHeadTailEnabled = skipConfig.isSkipSettingEnabled();
            // Holds CastDataCenter.isConnected(); when true no push happens and only the VIP path
            // can fire.
            boolean isTrialVideo = playerState.isConnected();
            // Skipping by video tail needs a forward-seeking position, the skip setting on, and a
            // tail value below the duration (or a zero duration).
            boolean canSkipHeadTail = isGetPositionValid && isSkipHeadTailEnabled && isBeforeVideoTail();
            // Only a change from state 1 to state 4 counts as this transition.
            boolean isPlayToStop = (lastVideoState.state == 1) && (newVideoState.state == 4);
            boolean isProgressPassVideoTail = isProgressPassVideoTail();
            boolean isProgressNearDuration = isProgressNearDuration();
            // A protected fake time near the duration counts as finishing by seek and, unlike the
            // other two routes, is not subject to the 15-second guard.
            boolean isSeekToFinish = isFakeTimeValid();
            boolean isPassTailFinish = canSkipHeadTail && isProgressPassVideoTail;
            // Near-duration finishing applies only when tail skipping is not possible, the state
            // changed from 1 to 4 and no backward seek was seen.
            boolean isNearDurationFinish = (!canSkipHeadTail && isProgressNearDuration && isPlayToStop && !isGetPositionInvalid);
            // Because of short-circuiting, checkPushNextIllegal runs only when not connected, not
            // seek-finished and its own route holds; the two routes exclude each other through
            // canSkipHeadTail, so it runs at most once, and the call can set the illegal flag and
            // show a toast.
            boolean shouldPushNext = !isTrialVideo && (isSeekToFinish || (isPassTailFinish && !checkPushNextIllegal()) || (isNearDurationFinish && !checkPushNextIllegal()));
            
            // The detailed log is written only when at least one finishing signal is present.
            if (isPlayToStop || isSeekToFinish || isPassTailFinish) 
            {
                DlnaLog.logError(TAG,
                        " onVideoStateGot # checkPushNext # isGetPositionValid:" + isGetPositionValid
                        + ",isGetPositionInvalid:" + isGetPositionInvalid
                        + ",isSkipHeadTailEnabled:" + isSkipHeadTailEnabled
                        + ",isTrialVideo:" + isTrialVideo
                        + ",isPlayToStop:" + isPlayToStop
                        + ",lastState:" + lastVideoState.state
                        + ",currentState:" + newVideoState.state
                        + ",canSkipHeadTail:" + canSkipHeadTail
                        + ",mLastPosition:" + lastPosition
                        + ",mCurrentPosition:" + currentPosition
                        + ",duration:" + playerState.getDuration()
                        + ",videoTail:" + playerState.getConnectMode()
                        + ",isProgressPassVideoTail:" + isProgressPassVideoTail
                        + ",isProgressNearDuration:" + isProgressNearDuration
                        + ",isPassTailFinish:" + isPassTailFinish
                        + ",isSeekToFinish:" + isSeekToFinish
                        + ",isNearDurationFinish:" + isNearDurationFinish
                        + ",mIsPushNextIllegal:" + pushNextIllegal
                        + ",shouldPushNext:" + shouldPushNext);
            }
            // Mirrors the seek and near-duration routes for the connected case, without the tail
            // route or the 15-second guard.
            boolean showVip = isTrialVideo && (isSeekToFinish || (isProgressNearDuration && isPlayToStop && !isGetPositionInvalid));
            if 
            (shouldPushNext) {
                // The title and duration of this state are saved so the next video can be
                // recognized by a change in either.
                pushNextStarted = true;
                pushedTitle = newVideoState.title;
                pushedDuration = newVideoState.duration;
                DlnaLog.logDebug(TAG, " onVideoStateGot # pushNextVideo");
                clearPushNextState();
            } 
            else if 
            (showVip) {
                DlnaLog.logDebug(TAG, " onVideoStateGot # showVip for Dlna");
                MessageEventBusManager.getInstance().post( new DlnaMessageEvent(20, String.valueOf(true)));
            } 
            else if 
            (hasPlayTimeRecorded() && (currentPosition > 0) && (newVideoState.state == 1)) {
                DlnaLog.logDebug(TAG, " onVideoStateGot # checkRestoreVideoPlayTime");
                checkRestoreVideoPlayTime();
            }
        }

        // Checked again after the block above, so a push started by this very state is tested
        // against the same state; it matches the saved title and duration, so no reset happens at
        // once.
        if 
        (pushNextStarted) 
        {
            boolean isPlaying = newVideoState.state == 1;
            boolean isDurationChanged = newVideoState.duration != pushedDuration;
            boolean isTitleChanged = !TextUtils.equals(newVideoState.title, pushedTitle);
            DlnaLog.logDebug(TAG,
                    " onVideoStateGot # checkPushNextFinish # isPlaying:", isPlaying,
                    ",isDurationChanged:", isDurationChanged,
                    ",isTitleChanged:", isTitleChanged);
            if (isPlaying && (isDurationChanged || isTitleChanged)) 
            {
                DlnaLog.logDebug(TAG, " onVideoStateGot # pushNextVideoFinished, reset!");

                // Passes the old and new durations to SeekStateTracker before the local state is
                // cleared.
                pushNextTracker.reset(pushedDuration, newVideoState.duration);
                reset();
            }
        }
        // Stored even after reset has cleared it, so the next call compares against this state
        // instead of seeding again.
        lastVideoState = newVideoState;
    }

    /**
     * 播放下一个视频时清除上一个视频的信息
     */
    private void clearPushNextState()
    {
        // Cleared before the push so the next video does not inherit them.
        playerState.setVideoTitle("");
        playerState.setLiveId("");
        playerState.setSubtitleLang("");
        castController.pushNextVideo("videoStateChange");
    }

    /**
     * 记录推送时间
     */
    public void recordPushTime()
    {
        long currentTime = System.currentTimeMillis();
        DlnaLog.logDebug(TAG, " recordPushTimeAndResetIllegalState # currentTime:", currentTime,",currentPosition:",currentPosition);
        lastPushTime = currentTime;
        // A new push also lifts any earlier illegal flag; the 15-second window then counts from
        // this time.
        pushNextIllegal = false;
    }

    /**
     * 检查是否恢复播放时间,不满足条件时清除记录的seek时间
     */
    private void checkRestoreVideoPlayTime()
    {
        DlnaLog.logWarning(TAG, " checkRestoreVideoPlayTime # ShowTotalDuration:", playerState.getDuration());
        // The saved seek time is dropped when a tracked device reports an invalid seek or the
        // content is not restorable.
        if ((isCasting() && !pushNextTracker.isSeekValid())
                || !isPlayTimeRestorable()) 
        {
            playerState.setSeekTime(0);
            DlnaLog.logWarning(TAG, " checkRestoreVideoPlayTime # isSeekValid:", pushNextTracker.isSeekValid(), ",ignore!");
        } 
        else 
        {
            castController.restoreDlnaPlayTime();
        }
    }

    /**
     * 当前连接的设备是否需要跟踪seek状态
     */
    private boolean isCasting()
    {
        return DeviceUtils.isTclDevice(skipConfig.getConnectedDevice());
    }

    /**
     * Returns all position and push tracking to initial values; lastPushTime is kept, so the
     * 15-second window survives a reset.
     */
    public void reset()
    {
        DlnaLog.logDebug(TAG, " reset #");

        positionRecorder.reset();

        pushNextStarted = false;
        currentPosition = -1;
        lastPosition = -1;
        pushedDuration = -1;
        pushedTitle = "";
        pushNextIllegal = false;
        lastVideoState = null;
    }

    /**
     * 当前进度是否大于视频片尾值
     */
    private boolean isProgressPassVideoTail()
    {
        synchronized (skipConfig)
        {
            int totalTime = playerState.getDuration();
            int videoTail = playerState.getConnectMode();
            if (totalTime <= 0)
            {
                DlnaLog.logWarning(TAG, " isProgressPassVideoTail # duration: ", totalTime, " ignore!");
                return false;
            }

            // A tail counts only when positive and below the duration; otherwise the near-duration
            // test decides.
            boolean isVideoTailValid = (videoTail > 0) && (videoTail < totalTime);
            if (isVideoTailValid)
            {
                DlnaLog.logDebug(TAG,
                        " isProgressPassVideoTail # oldPlayTime:", lastPosition,
                        ",newPlaytime:", currentPosition,
                        ",videoTail:", videoTail);
                // A position of 0 or less falls back to the previous one, e.g. current -1 with
                // last 95000 and tail 90000 gives true.
                if (0 < currentPosition)
                    return (currentPosition >= videoTail);
                else
                    return (lastPosition >= videoTail);
            }
            else
                return isProgressNearDuration();
        }
    }

    /**
     * 当前进度是否接近总时长
     */
    public boolean isProgressNearDuration()
    {
        synchronized (skipConfig)
        {
            int totalTime = playerState.getDuration();
            if (totalTime <= 0)
            {
                DlnaLog.logWarning(TAG, " isProgressNearDuration # duration: ", totalTime, " ignore!");
                return false;
            }
            DlnaLog.logDebug(TAG,
                    " isProgressNearDuration # oldPlayTime:", lastPosition,
                    ",newPlaytime:", currentPosition,
                    ",duration:", totalTime);
            // True within 10 seconds of the end on either side, e.g. duration 100000 and position
            // 91000 differ by 9000, so true.
            if (0 < currentPosition)
                return (Math.abs(totalTime - currentPosition) < 10000);
            else
                return (Math.abs(totalTime - lastPosition) < 10000);
        }
    }

    /**
     * 是否有假时间,且显示进度接近总时长
     */
    private boolean isFakeTimeValid()
    {
        int showTotalTime = fakeTimeManager.getShowDuration();
        int showPlayTime = fakeTimeManager.getShowTime();
        // Within 3 seconds of the shown duration, e.g. 120000 and a fake time of 118000 differ by
        // 2000.
        boolean poistionAsExpect = Math.abs(showTotalTime - showPlayTime) < 3000;

        return fakeTimeManager.hasFakeTime() && (showTotalTime > 0) && poistionAsExpect;
    }

    /**
     * 是否可以恢复播放时间
     */
    private boolean isPlayTimeRestorable()
    {
        // Restorable unless isGameLivePlugin holds; in that case it needs a dongle-type device
        // with subtitles on.
        return (!playerState.isGameLivePlugin() 
                || (DeviceUtils.isDongleType(skipConfig.getConnectedDevice()) 
                        && playerState.isSubtitleOn()));
    }

    /**
     * 片尾值是否小于总时长(总时长为0时也成立)
     */
    private boolean isBeforeVideoTail()
    {
        int totalTime = playerState.getDuration();
        int videoTail = playerState.getConnectMode();

        // A zero duration always passes, so tail skipping is allowed before the duration is known.
        return ((totalTime == 0) || videoTail < (totalTime));
    }

    /**
     * 是否有退出时间被记录了
     */
    private boolean hasPlayTimeRecorded()
    {
        return playerState.getSeekTime() > 0;
    }

    /**
     * 判断推送next是否非法
     * 已经设为非法,或距上次推送不到15秒,都视为非法
     */
    private boolean checkPushNextIllegal()
    {
        if (pushNextIllegal) 
        {
            DlnaLog.logWarning(TAG, " checkPushNextIllegal # already set to illegal!");
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // With lastPushTime still -1 the difference is the full current time, so a check before
        // any recorded push is not blocked.
        long timeDiff = currentTime - lastPushTime;
        if (timeDiff < 15000) 
        {
            DlnaLog.logError(TAG,
                    " checkPushNextIllegal # is illegal! PushTime:" + lastPushTime
                    + ",CheckTime:" + currentTime
                    + ",Interval:" + timeDiff);
            // Sets the sticky flag so later checks return true without recomputing, until
            // recordPushTime or reset.
            pushNextIllegal = true;
            showPositionInvalidToast();
            return pushNextIllegal;
        } 
        else 
        {
            DlnaLog.logError(TAG,
                    " checkPushNextIllegal # is NOT illegal! PushTime:" + lastPushTime
                    + ",CheckTime:" + currentTime
                    + ",Interval:" + timeDiff);
            return false;
        }
    }

    private void showPositionInvalidToast()
    {
        // No toast is shown when no activity is held.
        Activity activity = CastDataCenter.getInstance().getActivity();
        if (activity != null) 
        {
            final Toast toast = ToastUtils.makeText(activity, activity.getString(R.string.dlanmodule_cast_position_invalid), Toast.LENGTH_LONG);
            // The toast is built here but shown on the UI thread through ShowToastRunnable.
            activity.runOnUiThread(new ShowToastRunnable(this, toast));
        }
    }
}
