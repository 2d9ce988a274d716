/*
 * Connects a cast player panel to the playback state. onShow subscribes this presenter to
 * PlayerEventDispatcher and starts position updates, and onDismiss unsubscribes it, so player
 * callbacks only arrive between those two calls. Each callback becomes a numbered DlnaMessageEvent
 * posted on the MessageEventBusManager bus. The query methods read shared static state from
 * CastEventListener, DismissTask, ConfigHelper and the FakeTimeManager singleton. Commands are
 * passed on to audioTrackManager and UpdatePositionTask.
 */
package cast.devicelist.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import hessian.Qimo;

import org.velreren.basecore.eventbus.MessageEventBusManager;

import qimo.qiyi.cast.ui.view.CastPanelManager;

import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import app.event.DlnaMessageEvent;
import qimo.cast.action.ConfigHelper;
import qimo.cast.action.ObserverRegistry;
import app.cast.playback.FakeTimeManager;
import app.cast.playback.PlayerEventDispatcher;
import app.cast.playback.ProgressListener;
import app.cast.state.ErrorDescriptions;

public class CastPlayerPresenter extends BasePreviewSeek implements ProgressListener {
    static final String TAG = "g";
    /**
     * Singleton source of the displayed time and duration, read by getShowDuration, getPosition
     * and getShowProgress.
     */
    private final FakeTimeManager progressInfo;
    /**
     * Wall-clock time of the last accepted back press. It starts at 0, so the first press is
     * always well over two seconds after it and is accepted.
     */
    private long lastBackTimeMillis = 0;

    public CastPlayerPresenter(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.progressInfo = FakeTimeManager.getInstance();
    }

    /**
     * Undoes the subscription made in onShow, so no more callbacks reach this presenter.
     */
    public void onDismiss() {
        DlnaLog.logDebug(TAG, " onDismiss");
        PlayerEventDispatcher.getInstance().removeSubscriber(this);
    }

    /**
     * Subscribes to player callbacks, sets observer mode 1 and starts the periodic position
     * updates.
     */
    public void onShow() {
        DlnaLog.logDebug(TAG, " onShow");
        PlayerEventDispatcher.getInstance().addSubscriber(this);
        ObserverRegistry.setMode(1);
        UpdatePositionTask.startPositionUpdate();
    }

    @Override
    public void onStateUpdated(boolean oldValue, boolean newValue) {
        DlnaLog.logDebug(TAG, " onNetworkChanged oldValue is : ", oldValue, " newValue is : ", newValue);
        DlnaMessageEvent event = new DlnaMessageEvent(11);
        MessageEventBusManager.getInstance().post(event);
    }

    @Override
    public void onProgressUpdated(int oldState, int newState) {
        DlnaLog.logDebug(TAG, " onPlayStateChanged oldValue is : ", oldState, " newValue is : ", newState);
        // While the land view is visible, no event is posted at all.
        if (CastPanelManager.getInstance().isLandViewVisible()) {
            DlnaLog.logDebug(TAG, " onPlayStateChanged half panel is not show");
        } else {
            // Within an active session: casting video in state 3 or 4 with error 512 posts event
            // 20 "false" and returns. With error 514 it sets recovery state 3, shows the ST0514
            // description, then still falls through to event 11. State 6 outside that case posts
            // event 20 "true". For example, state 4 with error 514 shows the description and then
            // posts 11.
            if (DismissTask.isCastSessionActive()) {
                boolean castingVideo = CastEventListener.isCastingVideo();
                if (castingVideo && (newState == 3 || newState == 4)) {
                    if (CastEventListener.getErrorCode() == 512) {
                        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(20, String.valueOf(false)));
                        return;
                    }

                    if (CastEventListener.getErrorCode() == 514) {
                        CastEventListener.setRecoveryState(3);
                        String errorCode = ErrorDescriptions.buildFullErrorCode("ST0514", DismissTask.getCurrentDevice(), "1");
                        ErrorDescriptions.showFailedDescription(context, errorCode);
                    }
                } else if (newState == 6) {
                    MessageEventBusManager.getInstance().post(new DlnaMessageEvent(20, String.valueOf(true)));
                    return;
                }
            }

            DlnaMessageEvent event = new DlnaMessageEvent(11);
            MessageEventBusManager.getInstance().post(event);
        }
    }

    @Override
    public void onVolumeChanged(int oldValue, int newValue) {
        // Every volume change posts event 3, whatever the values.
        DlnaMessageEvent event = new DlnaMessageEvent(3);
        MessageEventBusManager.getInstance().post(event);
    }

    @Override
    public void onPositionChanged(int oldValue, int newValue) {
        DlnaLog.logDebug(TAG, " onCastStateChanged oldValue is : ", oldValue, " newValue is : ", newValue);
        // Event 11 is posted only while the player state is 3. Other states drop the change.
        if (CastEventListener.getPlayerState() == 3) {
            DlnaMessageEvent event = new DlnaMessageEvent(11);
            MessageEventBusManager.getInstance().post(event);
        }
    }

    @Override
    public void onDurationChanged(int oldValue, int newValue) {
        // Every duration change posts event 4.
        DlnaMessageEvent event = new DlnaMessageEvent(4);
        MessageEventBusManager.getInstance().post(event);
    }

    @Override
    public void onFlagsChanged(boolean oldValue, boolean newValue) {
    }

    public void seekTo(int seekMs) {
        DlnaLog.logDebug(TAG, "seekTime # seekMs: ", seekMs);
        // The seek result comes back to a SeekResultListener bound to this presenter.
        this.audioTrackManager.castSeek(seekMs, new SeekResultListener(this));
    }

    public void onBackPressed() {
        // Ignore back presses that arrive within two seconds of the previous one.
        final long minIntervalMs = 2000;
        if (System.currentTimeMillis() - this.lastBackTimeMillis < minIntervalMs) {
            DlnaLog.logDebug(TAG, "qimo onback ingore");
        } else {
            // Only accepted presses update the timestamp, so the window runs from the last
            // accepted press. With presses at 0, 1500 and 2500 ms, the second is ignored and the
            // third is accepted.
            this.lastBackTimeMillis = System.currentTimeMillis();
            DlnaLog.logInfo(TAG, "onBack # total time is ", CastEventListener.getTotalTime(), "");
            // Uploads when a total time is known, or when the device is not a box type.
            if (CastEventListener.getTotalTime() > 0 || !DeviceUtils.isBoxType(DismissTask.getCurrentDevice())) {
                DlnaLog.logDebug(TAG, "onBack # upload qimo rc");
                UpdatePositionTask.uploadQimoRc();
            } else {
                DlnaLog.logDebug(TAG, "onBack # do not upload qimo rc");
            }

            // The rc flag, the rc value and the observers are cleared whether or not the upload
            // ran.
            CastEventListener.setUploadRcFlag(false);
            CastEventListener.setRcValue("");
            ObserverRegistry.clearObservers();
        }
    }

    public void refreshLive() {
        this.refreshLiveStream();
    }

    public boolean isPreviewReady() {
        return ConfigHelper.isPreviewConfigured();
    }

    /** Like the control presenter's isCastReady: true while returning from the background. */
    public boolean shouldSendPanelShowPingback() {
        return playerData.isAdOn();
    }

    /** Live sources never show the solution link, as on the main panel. */
    public boolean isSolutionHidden() {
        return playerData.isMultiAngle();
    }

    public void closePreview() {
        DlnaLog.logDebug(TAG, " closePreview #");
        PreviewSeekController.getInstance().dismiss();
    }

    public int getCastState() {
        return DismissTask.getCastStateCode();
    }

    public String getResolution() {
        Qimo qimo = CastEventListener.getQimo();
        // Returns "" when there is no Qimo.
        return qimo != null ? CastEventListener.formatResolution(qimo.getResolution(), false) : "";
    }

    public long getShowDuration() {
        return this.progressInfo.getShowDuration();
    }

    public String getCurrentVideoId() {
        return CastEventListener.getCurrentVideoId();
    }

    public String getAlbumId() {
        return CastEventListener.getAlbumId();
    }

    public String getTvId() {
        return CastEventListener.getTvId();
    }

    public String getChannelName() {
        return CastEventListener.getChannelName();
    }

    public boolean isMuted() {
        return CastEventListener.isMuted();
    }

    public long getPosition() {
        return this.progressInfo.getShowTime();
    }

    public int getShowProgress() {
        // The result is a truncated percentage. For example, a time of 30000 over a duration of
        // 120000 gives 25.
        int duration = this.progressInfo.getShowDuration();
        if (duration <= 0) {
            DlnaLog.logWarning(TAG, " getShowProgress # duration is 0!");
            // With no duration, the bar shows full (100) in live state and empty (0) otherwise.
            return this.isInLiveState() ? 100 : 0;
        } else {
            return (int) ((float) this.progressInfo.getShowTime() / (float) duration * 100.0F);
        }
    }

    public void setDanmakuEnabled(boolean enabled) {
        CastEventListener.setDanmakuEnabled(enabled);
    }

    public int getStatusBarHeight() {
        return CastEventListener.getStatusBarHeight();
    }

    public String getVideoName() {
        Qimo qimo = CastEventListener.getQimo();
        // Returns null when there is no Qimo, unlike getResolution, which returns "".
        return qimo != null ? qimo.getVideoName() : null;
    }

    public void refreshCastActions() {
        ObserverRegistry.notifyRefresh();
    }

    public boolean isCasting() {
        return CastEventListener.isCasting();
    }

    public boolean hasNoRateChoice() {
        return CastEventListener.hasNoRateChoice();
    }

    public boolean isRemoteControlAvailable() {
        // All three checks must hold: casting is active, the device is a dongle and the remote is
        // ready.
        return CastEventListener.isCastActive() && DeviceUtils.isDongleType(DismissTask.getCurrentDevice()) && CastEventListener.isRemoteReady();
    }

    public boolean isDolbyEnabled() {
        return CastEventListener.isDolbyEnabled();
    }

    public boolean isDanmakuEnabled() {
        return ConfigHelper.isDanmakuConfigured();
    }

    public boolean isPlayAllowed() {
        // && binds tighter than ||, so this is true when casting is not active, or when the device
        // is a dongle and the stream is live.
        return !CastEventListener.isCastActive() || DeviceUtils.isDongleType(DismissTask.getCurrentDevice()) && CastEventListener.isLiveStream();
    }

    public boolean isInLiveState() {
        return DeviceUtils.isDongleType(DismissTask.getCurrentDevice()) && !CastEventListener.isLiveStream();
    }

    public boolean shouldShowRefreshText() {
        // True when the position is more than 40 units before the end. For example, with a total
        // of 1000, position 961 gives true and 960 gives false.
        if (CastEventListener.getCurrentPosition() > CastEventListener.getTotalTime() - 40) {
            DlnaLog.logWarning(TAG, " isShouldShowRefreshTxt # true ");
            return true;
        } else {
            DlnaLog.logWarning(TAG, " isShouldShowRefreshTxt # false ");
            return false;
        }
    }

    public boolean isPreviewShowing() {
        DlnaLog.logDebug(TAG, " isPreviewShow #");
        return PreviewSeekController.getInstance().isShowing();
    }

    public void showAndUpdatePreview(int position, int duration, boolean seeking) {
        DlnaLog.logDebug(TAG, " showAndUpdatePreview #");
        PreviewSeekController.getInstance().showPreviewSeekPanel(position, duration, seeking, true);
    }

    public void refreshLiveStream() {
        Qimo qimo = CastEventListener.getActiveQimo();
        // The seek time is zeroed before the refresh is sent, so the refresh request carries seek
        // time 0.
        qimo.setSeekTime(0L);
        UpdatePositionTask.sendRefresh(qimo, "refreshLive");
    }

    public void resetPlayback() {
        // Updates stop before the position state is reset.
        UpdatePositionTask.stopPositionUpdate();
        UpdatePositionTask.resetPositionState();
    }

    public void onKeyPlayPauseClicked(String iconTag) {
        DlnaLog.logWarning(TAG, "onKeyPlayPauseClicked # iconTag:", iconTag);
        // iconTag is only logged. The toggle runs through a new UpdatePositionTask bound to this
        // presenter.
        UpdatePositionTask.executePlayPause(new UpdatePositionTask(this));
    }
}
