/*
 * Backs the cast control panel. It reads playback progress, session and device details and
 * capability flags from the inherited playerData, sessionState and panelController. It sends user
 * actions to audioTrackManager or panelController, each with a result listener that holds this
 * presenter. As an ExtendedProgressListener, it turns player change notices into DlnaMessageEvent
 * posts on the shared event bus. onShow subscribes it to PlayerEventDispatcher and onDismiss
 * unsubscribes it, so the callbacks only arrive between those two calls. Progress and duration
 * come from the FakeTimeManager singleton, not from playerData.
 */
package cast.devicelist.callbacks;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import qimo.cast.action.ObserverRegistry;
import app.cast.playback.ExtendedProgressListener;
import app.cast.playback.FakeTimeManager;
import app.cast.playback.PlayerEventDispatcher;
import app.cast.CastDataCenter;
import app.cast.state.ErrorDescriptions;
import app.event.DlnaMessageEvent;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import qimo.qiyi.cast.ui.view.CastPanelManager;

import hessian.Qimo;

import java.util.HashMap;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.api.player.IPlayerApi;
import org.velreren.video.module.v2.ModuleManager;

public class CastControlPresenter extends BasePreviewSeek implements ExtendedProgressListener {

    public static final String TAG = "m";

    /**
     * Shared singleton that supplies the show time and show duration used by getProgressPercent,
     * getShowDuration and getCurrentTimeText.
     */
    private final FakeTimeManager progressModel;

    // ------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------

    public CastControlPresenter(@NonNull Context context, int type) {
        super(context, type);
        this.progressModel = FakeTimeManager.getInstance();
    }

    // ------------------------------------------------------------------
    // Panel lifecycle callbacks
    // ------------------------------------------------------------------

    public void onShow() {
        DlnaLog.logDebug(TAG, " onShow");
        // Registers this presenter so the ExtendedProgressListener callbacks below reach it;
        // onDismiss must remove it again or it stays registered after the panel closes.
        PlayerEventDispatcher.getInstance().addSubscriber(this);
        ObserverRegistry.setActivePanel(2);
        panelController.updateCeInfo();
    }

    public void onDismiss() {
        DlnaLog.logDebug(TAG, " onDismiss");
        PlayerEventDispatcher.getInstance().removeSubscriber(this);
    }

    // ------------------------------------------------------------------
    // Progress / time queries
    // ------------------------------------------------------------------

    public int getProgressPercent() {
        int duration = progressModel.getShowDuration();
        DlnaLog.logWarning(TAG, " getShowProgress # duration is ", duration);
        // A zero duration skips the division: the bar reads full when isVipRequired holds and
        // empty otherwise.
        if (duration == 0) {
            return isVipRequired() ? 100 : 0;
        }

        int current = progressModel.getShowTime();
        // The float division keeps the fraction until the int cast truncates it, e.g. current 30
        // and duration 120 give 25, and current 1 and duration 3 give 33.
        return (int) ((((float) current) / duration) * 100);
    }

    public long getShowDuration() {
        return progressModel.getShowDuration();
    }

    public String getCurrentTimeText() {
        return DlnaUtils.formatDuration(progressModel.getShowTime());
    }

    public int getStatusBarHeight() {
        return playerData.getStatusBarHeight();
    }

    // ------------------------------------------------------------------
    // Session / device metadata
    // ------------------------------------------------------------------

    public int getCastMode() {
        return sessionState.getCurrentProtocol();
    }

    public String getCastTitle() {
        return playerData.getCastTitle();
    }

    public String getDeviceName() {
        QimoDevicesDesc device = sessionState.getConnectedDevice();
        // Null when no device is connected, rather than throwing.
        return device != null ? device.name : null;
    }

    public String getVideoName() {
        Qimo qimo = playerData.getQimo();
        // Null when playerData holds no Qimo.
        return qimo != null ? qimo.getVideoName() : null;
    }

    public String getSourceName() {
        return playerData.getDeviceName();
    }

    /**
     * Builds a new map on each call holding only "sqpid" with the view id as a string, so callers
     * may add to it freely.
     */
    public HashMap<String, String> getExtraParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sqpid", String.valueOf(playerData.getViewId()));
        return params;
    }

    // ------------------------------------------------------------------
    // Resolution / codec
    // ------------------------------------------------------------------

    public int getResolution() {
        // Falls back to 0 when there is no Qimo, so getResolutionLabel then asks for the label of
        // code 0.
        if (playerData.getQimo() != null) {
            return playerData.getQimo().getResolution();
        }
        return 0;
    }

    public String getResolutionLabel() {
        return playerData.getRateLabel(getResolution(), false);
    }

    public boolean isResolutionSupported() {
        if (playerData.getQimo() != null) {
            // False with no Qimo; otherwise the answer comes from playerData.isFourKCandidate on
            // the current resolution.
            return playerData.isFourKCandidate(playerData.getQimo().getResolution());
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Feature flags / capability checks
    // ------------------------------------------------------------------

    public boolean hasMultipleViews() {
        return playerData.hasMultipleViews();
    }

    public boolean isLiveSource() {
        return playerData.isMultiAngle();
    }

    public boolean isLocalPlayback() {
        return !playerData.isGameLivePlugin();
    }

    public boolean isSpeedAvailable() {
        return panelController.isNeedShowPlayNextBtn();
    }

    public boolean isMultiViewAvailable() {
        // All three must hold: the game-live plugin, a dongle-type connected device and subtitles
        // on.
        return playerData.isGameLivePlugin()
                && DeviceUtils.isDongleType(sessionState.getConnectedDevice())
                && playerData.isSubtitleOn();
    }

    public boolean isCastReady() {
        return playerData.isAdOn();
    }

    public boolean isAdShowing() {
        return playerData.isEnableFeature();
    }

    public boolean isDeviceVip() {
        return DeviceUtils.isSpecialMirror(sessionState.getConnectedDevice());
    }

    public boolean isVipRequired() {
        // Requires a dongle-type device and no buffering, and feeds the zero-duration case of
        // getProgressPercent.
        return DeviceUtils.isDongleType(sessionState.getConnectedDevice()) && !playerData.isBuffering();
    }

    public boolean isEpisodeAvailable() {
        // Game-live sources never offer episodes; every other source asks the player module, keyed
        // by panelType.
        if (playerData.isGameLivePlugin()) {
            return false;
        }
        return ModuleManager.getModule("player", IPlayerApi.class)
                .getIsHasEpisodeData(panelType);
    }

    public boolean canShowSeekBar() {
        // Any source that is not game-live shows the bar; a game-live source shows it only on a
        // dongle device with subtitles on.
        return !playerData.isGameLivePlugin() || (DeviceUtils.isDongleType(sessionState.getConnectedDevice())
                && playerData.isSubtitleOn());
    }

    public boolean canSwitchEpisode() {
        // Same shape as canShowSeekBar, but the game-live case depends on isBuffering.
        return !playerData.isGameLivePlugin() || (DeviceUtils.isDongleType(sessionState.getConnectedDevice())
                && playerData.isBuffering());
    }

    public boolean isNotNetworkCast() {
        return !playerData.isGameLivePlugin();
    }

    /**
     * Returns {@code true} at most once per TV video ID.
     * Tracks which videos have already shown a multi-view tip.
     */
    public boolean markShownOnce() {
        // Each entry in the stored string is a tvId followed by "|"; an empty tvId returns false
        // and records nothing.
        String tvId = playerData.getTvId();
        if (TextUtils.isEmpty(tvId)) {
            return false;
        }

        String entry = tvId + "|";
        String shown = DlnaUtils.getTvIdsShowedMultiViewTip();
        // Prefixing "|" to both sides matches whole entries only: with stored "12|345|" and tvId
        // "45", "|12|345|" does not contain "|45|", so 45 is not mistaken for 345.
        if (("|" + shown).contains("|" + entry)) {
            return false;
        }

        // Appends the new entry, so the stored string grows by one entry for each distinct tvId
        // shown.
        DlnaUtils.setTvIdsShowedMultiViewTip(shown + entry);
        return true;
    }

    public boolean shouldShowRefreshTip() {
        // Near the end of the stream (within 40 of the duration) the refresh hint is shown.
        int playTime = playerData.getPlayTime();
        int duration = playerData.getDuration();
        // Example: with duration 1000, playTime 961 gives true and 960 gives false; with duration
        // 0, any playTime above -40 gives true.
        if (playTime > duration - 40) {
            DlnaLog.logWarning(TAG, " isShouldShowRefreshTxt # true ");
            return true;
        }
        DlnaLog.logWarning(TAG, " isShouldShowRefreshTxt # false ");
        return false;
    }

    // ------------------------------------------------------------------
    // Playback control actions
    // ------------------------------------------------------------------

    public void seekTime(int progress) {
        DlnaLog.logDebug(TAG, "seekTime # seekMs: ", progress);
        // The outcome arrives through SeekResultListener2, which holds this presenter.
        audioTrackManager.castSeek(progress, new SeekResultListener2(this));
    }

    public void seekToStart() {
        // Seeking to the start reuses refreshLive: it pushes the video again from seek time 0.
        refreshLive();
    }

    public void refreshLive() {
        // The Qimo from copyQimo gets seek time 0 and is pushed under the tag "refreshLive".
        Qimo qimo = playerData.copyQimo();
        qimo.setSeekTime(0L);
        panelController.pushVideo(qimo, "refreshLive");
    }

    public void setAutoPlay(boolean enabled) {
        audioTrackManager.changeDanmaku(enabled, new DanmakuResultListener(this));
    }

    public void setDanmakuEnabled(boolean enabled) {
        audioTrackManager.changeEarphone(enabled, new EarphoneResultListener(this));
    }

    public void setLooping(boolean enabled) {
        playerData.setEnableFeature(enabled);
    }

    public void switchResolution() {
        int current = -1;
        if (CastDataCenter.getInstance().getQimo() != null) {
            current = playerData.getQimo().getResolution();
        }

        int mapped = playerData.mapToSupportedCode(current);
        // If mapToSupportedCode changes the code, the mapped code is requested; if it returns the
        // code unchanged, the normalized code is requested instead. With no Qimo, both start from
        // -1.
        int target = mapped != current ? mapped : playerData.normalizeCode(current);
        audioTrackManager.changeResolution(target, new DolbyResultListener(this));
    }

    public void showEpisodeView() {
        ModuleManager.getModule("player", IPlayerApi.class)
                .showEpisodeViewForDlan(panelType);
    }

    public void closePreview() {
        DlnaLog.logDebug(TAG, " closePreview #");
        PreviewSeekController.getInstance().dismiss();
    }

    public void resetControls() {
        // Three playerData fields get fixed tags before panelController is asked to push the next
        // video under the tag "playNextIcon".
        playerData.setVideoTitle("cast_f_control");
        playerData.setLiveId("cast_next");
        playerData.setSubtitleLang("cast_next");
        panelController.pushNextVideo("playNextIcon");
    }

    public void releaseLivePanel() {
        // The exit call runs before the stop call, in that order.
        panelController.onExitQimoPlay();
        panelController.onQimoStop();
    }

    // ------------------------------------------------------------------
    // Event callbacks
    // ------------------------------------------------------------------

    public void showAndUpdatePreview(int current, int max, boolean fromUser) {
        DlnaLog.logDebug(TAG, " showAndUpdatePreview #");
        PreviewSeekController.getInstance().showPreviewSeekPanel(current, max, fromUser, false);
    }

    public void onKeyPlayPauseClicked(String iconTag) {
        DlnaLog.logWarning(TAG, "onKeyPlayPauseClicked # iconTag:", iconTag);
        panelController.performPlayPause(new PlayPauseResultListener2(this));
    }

    @Override
    public void onBooleanChanged(boolean oldValue, boolean newValue) {
        // Each change callback posts a DlnaMessageEvent with its own fixed code, so the panel UI
        // refreshes from the event bus and not from this presenter.
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(7));
    }

    @Override
    public void onRangeChanged(int oldValue, int newValue) {
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(9));
    }

    @Override
    public void onVolumeChanged(int oldValue, int newValue) {
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(3));
    }

    @Override
    public void onDurationChanged(int oldValue, int newValue) {
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(4));
    }

    @Override
    public void onPlayTimeChanged(int oldValue, int newValue) {
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(6));
    }

    @Override
    public void onPositionChanged(int oldValue, int newValue) {
        DlnaLog.logWarning(TAG, " onCastStateChanged oldValue is : ", oldValue, " newValue is : ", newValue);
        // Posts only while playerData reports cast state 3; any other state is logged and dropped.
        if (playerData.getCastState() == 3) {
            MessageEventBusManager.getInstance().post(new DlnaMessageEvent(11));
        }
    }

    @Override
    public void onProgressUpdated(int oldValue, int newValue) {
        DlnaLog.logWarning(TAG, " onPlayStateChanged oldValue is : ", oldValue, " newValue is : ", newValue);

        // Nothing is posted while the landscape view is hidden.
        if (!CastPanelManager.getInstance().isLandViewVisible()) {
            DlnaLog.logDebug(TAG, " onPlayStateChanged main panel is not show");
            return;
        }

        // Under the Qimo protocol, a ready player going to state 3 or 4 with source code 512 posts
        // event 20 with "false" and stops. With source code 514 it shows a failure description and
        // still posts 11. State 6 always posts event 20 with "true" and stops. Every other case
        // posts 11.
        if (sessionState.isQimoProtocol()) {
            // Play states 3 and 4 are handled by the video's source code, state 6 on its own.
            if (playerData.isDlnaReady() && (newValue == 3 || newValue == 4)) {
                if (playerData.getSourceCode() == 512) {
                    MessageEventBusManager.getInstance().post(new DlnaMessageEvent(20, String.valueOf(false)));
                    return;
                }
                if (playerData.getSourceCode() == 514) {
                    // The error code is built from "ST0514", the connected device and "1", then
                    // shown in this presenter's context.
                    String errorCodeStr = ErrorDescriptions.buildFullErrorCode("ST0514", sessionState.getConnectedDevice(), "1");
                    ErrorDescriptions.showFailedDescription(context, errorCodeStr);
                }
            } else if (newValue == 6) {
                MessageEventBusManager.getInstance().post(new DlnaMessageEvent(20, String.valueOf(true)));
                return;
            }
        }

        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(11));
    }

    @Override
    public void onStop() {
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(5));
    }

    @Override
    public void onReset() {
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(22));
    }

    @Override
    public void onPrepared() {
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(10));
    }

    @Override
    public void onFlagsChanged(boolean oldValue, boolean newValue) {
        DlnaLog.logWarning(TAG, " onNetworkChanged oldValue is : ", oldValue, " newValue is : ", newValue);
        // Unlike onPositionChanged, this posts event 11 unconditionally.
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(11));
    }

    // Unused callback stubs kept for interface completeness
    @Override
    public void onStateUpdated(boolean oldValue, boolean newValue) { }

    @Override
    public void onCompleted() { }

    @Override
    public void onError() { }
}
