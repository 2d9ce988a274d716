/*
 * Drives the phone side of a cast session. User actions (play/pause, steps, volume, seeks,
 * resolution changes) become commands on the shared CastCommandRouter, and videos are pushed to
 * the connected device. Session state lives in the CastDataCenter singleton: pushVideo prepares it
 * through initDataCenterBeforePush before castPush, and updateVideoDataInDataCenter refreshes it
 * from the video description the device reports. Results arrive in listener objects that are built
 * with a reference to this controller. onExitQimoPlay undoes what showDlan and a successful push
 * turned on: it saves a play record, stops the device unless it is already stopped, and resets the
 * data center and schedulers.
 */
package app.cast.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.vip.PlayRecordHelper;
import app.vip.VipPassportAdapter;

import castsdk.common.base.player.PlayerConnector;
import app.cast.dlan.model.BitrateType;
import dlna.thread.DlnaExecutor;
import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.state.ErrorDescriptions;
import app.cast.state.UsedTimeTracker;
import app.event.DlnaMessageEvent;
import dlan.cast.core.event.PlayControlEvent;
import qimo.cast.action.ConfigHelper;
import qimo.cast.action.ObserverRegistry;
import app.cast.playback.FakeTimeManager;
import app.cast.playback.PushNextManager;
import app.cast.playback.QimoCastController;
import cast.pingback.CastPingback;
import cast.pingback.PingbackManager;
import cast.pingback.UsedTimePingback;
import app.dlna.url.CastRequestProcessor;
import app.dlna.url.VPlayManager;
import cast.util.AdPositionChecker;
import cast.util.DlnaUtils;
import cast.util.CountDownTimerHelper;
import cast.util.CyclicalTaskScheduler;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.GrayService;
import cast.util.VibratorHelper;
import cast.devicelist.callbacks.PreviewSeekController;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.baselib.utils.StringUtils;

import hessian.Qimo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.jobquequ.AsyncJob;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.basecore.jobquequ.JobStatus;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.player.exbean.PlayerExBean;
import org.velreren.video.module.playrecord.exbean.RC;

import qimo.qiyi.cast.processor.CastServiceProxy;
import qimo.qiyi.cast.ui.view.MainPanelView;
import qimo.qiyi.cast.ui.view.CastPanelManager;

public class DlnaCastController {

    /**
     * Log tag for every message in this class; performPlayPause also passes it as the key to the
     * vibrator helper.
     */
    static final String TAG = "w";

    /**
     * Set by changeResolution when the chosen DLNA rate starts a payment flow.
     * applyVipPrivilegeRate consumes it once: it applies currentRate only if a qualifying VIP flag
     * is now set, and then clears it.
     */
    private boolean rateChangePending = false;

    /**
     * Set to true by startCountdown and read back through isCountdownActive.
     */
    boolean countdownActive = false;

    /**
     * Rate waiting for a purchase to finish. Outside a pending change it holds BS_High, which
     * resetDefaultRate restores after every applyVipPrivilegeRate pass.
     */
    private int currentRate = BitrateType.BS_High.getValue();


    /**
     * Created lazily on the first startCountdown and reused afterwards, so later countdowns
     * restart the same helper.
     */
    private CountDownTimerHelper countDownTimer;

    /**
     * Handle of the last job posted by updateVideo, kept so that a second job is not queued while
     * the first one is still running or waiting.
     */
    private AsyncJob updateVideoJob = null;

    /**
     * Wall-clock time in milliseconds of the last swipe sync sent by sendSwipeSeek. It limits sync
     * commands to at most one per 100 ms.
     */
    private long lastSwipeSeekTime = 0L;

    /**
     * Single listener shared by every resolution change request from this controller.
     */
    private final IQimoResultListener defaultListener = new ChangeResolutionListener(this);

    /**
     * Process-wide singletons. The fields only shorten the calls, and all session state stays
     * inside the singletons themselves.
     */
    final CastCommandRouter playActionDispatcher = CastCommandRouter.getInstance();
    final CastManager castDeviceManager = CastManager.getInstance();
    final CastDataCenter playerDataCenter = CastDataCenter.getInstance();
    final FakeTimeManager offlineCacheManager = FakeTimeManager.getInstance();
    private final VibratorHelper eventTracker = VibratorHelper.getInstance();
    private final PreviewSeekController seekController = PreviewSeekController.getInstance();
    final CyclicalTaskScheduler playStateHolder = CyclicalTaskScheduler.getInstance();
    final CastServiceProxy castService = CastServiceProxy.getInstance();

    private final VipPassportAdapter vipRateHelper = VipPassportAdapter.getInstance();

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class initialisation makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        private static final DlnaCastController instance = new DlnaCastController();
    }

    /**
     * Private so that the holder's instance is the only one.
     */
    private DlnaCastController() {}

    public static DlnaCastController getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Chooses the command from the data center's video state. State 1 sends a pause and state 2
     * sends a play. Any other state answers FAIL at once without contacting the device, so the
     * caller still receives exactly one result.
     */
    public void performPlayPause(@NonNull IQimoResultListener listener) {
        DlnaLog.logDebug(TAG, "performPlayPause #");
        eventTracker.vibrate(TAG);
        int playState = playerDataCenter.getVideoState();
        if (playState == 1) {
            DlnaLog.logDebug(TAG, "performPlayPause # do pause");
            playActionDispatcher.castPause(listener);
        } else if (playState == 2) {
            DlnaLog.logDebug(TAG, "performPlayPause # do play");
            playActionDispatcher.castPlay(listener);
        } else {
            DlnaLog.logWarning(TAG, "performPlayPause # state is ", playState, "ignore!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
        }
    }

    /**
     * Relative jump of 15 seconds backwards. On DLNA the preview seek overlay is dismissed first
     * and the listener is wrapped in SeekFinishListener. Other protocols get the caller's listener
     * unchanged.
     */
    public void stepBackward(@NonNull IQimoResultListener listener) {
        DlnaLog.logDebug(TAG, "stepBackward #");
        if (castDeviceManager.isDlnaProtocol()) {
            seekController.dismiss();
            IQimoResultListener wrappedListener = wrapListener(listener);
            playActionDispatcher.changePosition(-15000, wrappedListener);
        } else {
            playActionDispatcher.changePosition(-15000, listener);
        }
    }

    /**
     * Mirror of stepBackward with a +15000 ms offset: the same DLNA-only dismissal and wrapping.
     */
    public void stepForward(@NonNull IQimoResultListener listener) {
        DlnaLog.logDebug(TAG, "stepForward #");
        if (castDeviceManager.isDlnaProtocol()) {
            seekController.dismiss();
            IQimoResultListener wrappedListener = wrapListener(listener);
            playActionDispatcher.changePosition(15000, wrappedListener);
        } else {
            playActionDispatcher.changePosition(15000, listener);
        }
    }

    /**
     * Relative volume change of five steps; volumeUp below uses +5.
     */
    public void volumeDown(@NonNull IQimoResultListener listener) {
        DlnaLog.logDebug(TAG, "volumeDown #");
        playActionDispatcher.changeVolume(-5, listener);
    }

    public void volumeUp(@NonNull IQimoResultListener listener) {
        DlnaLog.logDebug(TAG, "volumeUp #");
        playActionDispatcher.changeVolume(5, listener);
    }

    /**
     * Every seek that ends a gesture or a step goes through this wrapper, so SeekFinishListener
     * sees all completed seeks.
     */
    private IQimoResultListener wrapListener(IQimoResultListener listener) {
        return new SeekFinishListener(this, listener);
    }

    /**
     * Leaves cast mode and restores the local player. The record is saved before the data center
     * is reset, because createPlayRecord reads the play time, duration and video that the reset
     * clears or zeroes.
     */
    public void onExitQimoPlay() {
        DlnaLog.logDebug(TAG, " onExitQimoPlay # ");
        PlayerConnector.unbind();
        ObserverRegistry.setDlanActive(true);
        DlnaLog.logDebug(TAG, "PlayerDlanController onExitQimoPlay # total time is ", playerDataCenter.getDuration(), "");
        // A box device with no known duration skips the record. Every other combination saves one,
        // including a non-box device with zero duration; createPlayRecord then returns null when
        // nothing has played.
        if (playerDataCenter.getDuration() <= 0 && DeviceUtils.isBoxType(castDeviceManager.getConnectedDevice())) {
            DlnaLog.logDebug(TAG, "onExitQimoPlay # do not upload qimo rc");
        } else {
            DlnaLog.logDebug(TAG, "onExitQimoPlay # upload qimo rc");
            saveCastPlayRecord();
        }
        // States 100 and 3 get no stop command. Any other state, including 0, sends castStop with
        // ExitPlayListener. This check runs before the video state is set to 0 below, so it still
        // sees the live state.
        if (playerDataCenter.getVideoState() != 100 && playerDataCenter.getVideoState() != 3) {
            playActionDispatcher.castStop(new ExitPlayListener(this));
        }
        Qimo qimo = playerDataCenter.getQimo();
        if (qimo != null) {
            DlnaLog.logDebug(TAG, "exit Dlan in initLandController , but Qimo data : ", qimo.toString());
        }
        // From here on, the flags that pushVideo and showDlan set are reverted: push source, cast
        // model, pending load, autoplay, small-window check and local play. The cyclic scheduler
        // started after a successful push is released as well.
        playerDataCenter.setPushSource("");
        QimoCastController.getInstance().unregisterBroadcastEventReceiver();
        FakeTimeManager.getInstance().markFakeTimeOverridable();
        playerDataCenter.setCastModel(false);
        playerDataCenter.setPendingLoad(false);
        playerDataCenter.setAutoPlay(true);
        playerDataCenter.setStatusBarHeight(0);
        DlnaUtils.setShouldCheckSmallWindowExist(false);
        playStateHolder.stopAndRelease();
        playerDataCenter.setLocalPlay(false);
        KeyEventHandler.getInstance().stopAndRelease();
        TouchProcessor.getInstance().stopAndRelease();
        UsedTimePingback.getInstance().finish();
        // The video state and the registry's dlan status both return to 0 only after every helper
        // has been stopped.
        playerDataCenter.setVideoState(0);
        ObserverRegistry.setDlanStatus(0);
    }

    /**
     * Posts events 3 and 2 with false, the same two codes that showDlan posts with true for half
     * and full screen, so both control views close. Local playback then resumes.
     */
    public void onQimoStop() {
        MessageEventBusManager.getInstance().post(new PlayControlEvent(3, false));
        MessageEventBusManager.getInstance().post(new PlayControlEvent(2, false));
        onStartVideoAfterQimoStop();
    }

    /**
     * Ad position checking only applies to DLNA. onVideoPushCallBack calls this once per
     * successful push.
     */
    private void checkStartDlnaAddAd() {
        DlnaLog.logWarning(TAG, "checkStartCheckDlnaAddAd #");
        if (castDeviceManager.isDlnaProtocol()) {
            AdPositionChecker.getInstance().startCheck();
        }
    }

    /**
     * Counterpart to onExitQimoPlay: it binds the player connector and releases the local player
     * on the UI thread. If the data center holds no activity, that release step is skipped.
     */
    private void destroyPlayerAndShowCastControl() {
        DlnaLog.logDebug(TAG, " destroyPlayerAndShowCastControl ");
        PlayerConnector.bind();
        Activity activity = playerDataCenter.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ReleaseTask(this));
        }
        playerDataCenter.setVideoState(0);
        // Full-screen control is chosen only when no portrait view is visible, the session is not
        // a game-live plugin without a landscape view, and the source is neither the cast icon nor
        // video-next. For example, a game-live session with the landscape view already visible and
        // a normal source gets full screen.
        if (CastPanelManager.getInstance().isPortraitViewVisible()) {
            showDlan(false);
        } else if (playerDataCenter.isGameLivePlugin() && !CastPanelManager.getInstance().isLandViewVisible()) {
            showDlan(false);
        } else if (!playerDataCenter.isQimoIconSource() && !playerDataCenter.isVideoNextSource()) {
            showDlan(true);
        } else {
            showDlan(false);
        }
    }

    // Consecutive seek needs a dongle at version 0 or at least 3
    private boolean isSwipeSeekSupported() {
        // With no connected device the method returns false immediately. A connected device that
        // is not a dongle also yields false, so only the dongle version decides. Example: version
        // 2 gives false, while version 0 or 5 gives true.
        QimoDevicesDesc device = castDeviceManager.getConnectedDevice();
        boolean supported = false;
        if (device == null) {
            return false;
        }
        if (DeviceUtils.isDongleType(device)) {
            int deviceVersion = device.mDeviceVersion;
            if (deviceVersion == 0 || deviceVersion >= 3) {
                supported = true;
            }
        }
        return supported;
    }

    /**
     * Counts how often the key panel shows while the landscape main panel is visible. Starting
     * from a stored count of 0, eight qualifying calls raise it to 8. The ninth call and each
     * later one posts event 16 and marks the tip as shown; the count no longer increases.
     */
    final void updateKeyPanelShowCountAndShowTip() {
        boolean isMainPanelVisible = CastPanelManager.getInstance().isLandViewVisible();
        MainPanelView mainPanel = CastPanelManager.getInstance().getCastMainPanel();
        boolean isKeyPanelShow;
        if (mainPanel == null) {
            isKeyPanelShow = false;
        } else {
            isKeyPanelShow = mainPanel.isKeyPanelShowing();
        }
        DlnaLog.logDebug(TAG, " updateKeyPanelShowCountAndShowTip # isMainPanelVisable is ", isMainPanelVisible,
                " isKeyPanelShow is ", isKeyPanelShow);
        if (isMainPanelVisible && isKeyPanelShow) {
            int count = DlnaUtils.getKeyPanelShowCount();
            DlnaLog.logDebug(TAG, " updateKeyPanelShowCountAndShowTip # count is ", count);
            if (count >= 8) {
                MessageEventBusManager.getInstance().post(new DlnaMessageEvent(16));
                DlnaUtils.setHasShowChangeControlModelTip(true);
            } else {
                DlnaUtils.setKeyPanelShowCount(count + 1);
            }
        }
    }

    /**
     * A non-avatar session stores an empty string, so an id left over from an earlier avatar
     * session is overwritten.
     */
    private void checkSaveAvatarLiveId() {
        String avatarLiveId;
        if (playerDataCenter.isAvatarLive()) {
            avatarLiveId = playerDataCenter.getAvatarLiveId();
        } else {
            avatarLiveId = "";
        }
        DlnaLog.logWarning(TAG, " checkSaveAvatarLiveId # avatarLiveId:", avatarLiveId);
        DlnaUtils.setAvatarLiveId(avatarLiveId);
    }

    /**
     * Returns true when it consumed the back press. An open main panel is hidden first. Otherwise
     * a visible landscape view is closed through event 7. If neither is shown, the caller handles
     * back itself.
     */
    public boolean handleBackPressed() {
        if (CastPanelManager.getInstance().isMainPanelShowing()) {
            CastPanelManager.getInstance().hidePanel();
            return true;
        } else if (CastPanelManager.getInstance().isLandViewVisible()) {
            MessageEventBusManager.getInstance().post(new PlayControlEvent(7, false));
            return true;
        }
        return false;
    }

    /**
     * isConnected holds the device's needPurchase value, as updateVideoDataInDataCenter stores it.
     * The registry is always notified. The panel task runs only when that flag is set and a video
     * is held, 600 ms after the landscape view is asked to close.
     */
    public void onShowVipPanel() {
        DlnaLog.logDebug(TAG, " onShowVipPanel isNeedPurchase = ", playerDataCenter.isConnected());
        ObserverRegistry.notifyVipPanel();
        if (!playerDataCenter.isConnected()) {
        } else if (playerDataCenter.getQimo() == null) {
        } else {
            if (CastPanelManager.getInstance().isLandViewVisible()) {
                MessageEventBusManager.getInstance().post(new PlayControlEvent(7, false));
            }
            JobManagerUtils.postDelay(new ShowVipPanelTask(this), 600L, "onShowVipPanel");
        }
    }

    /**
     * Reads the video the device is currently playing and opens it in the local player. A
     * non-empty tvId is the only requirement; the album and collection ids may stay empty. Returns
     * false when there is no description or no tvId.
     */
    public boolean onSmallWindowClicked() {
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 20, null, null, "cast_control_show", "cast_control_click", null);
        QimoVideoDesc videoInfo = castService.getVideoOfDevices();
        String aid = "";
        String tvid = "";
        String collection = "";
        if (videoInfo != null) {
            aid = videoInfo.albumId;
            tvid = videoInfo.tvId;
            collection = videoInfo.collectionId;
        }
        if (!TextUtils.isEmpty(tvid)) {
            DlnaLog.logInfo(TAG, " onSmallWindowClicked # video info: ", aid, "/", tvid, "/", collection);
            playQimoVideo(aid, tvid, collection);
            return true;
        }
        DlnaLog.logError(TAG, " onSmallWindowClicked # video info is null!");
        return false;
    }

    /**
     * Works on a copy so the data center's video keeps its seek time. Seek 0 restarts the video
     * from its beginning, under the push source "repush".
     */
    public void repushVideo() {
        Qimo video = playerDataCenter.copyQimo();
        video.setSeekTime(0L);
        pushVideo(video, "repush");
    }

    /**
     * The helper is built once with a 1000 ms tick and a count of 6, and each call restarts it
     * from the beginning.
     */
    public void startCountdown() {
        countdownActive = true;
        if (countDownTimer == null) {
            ChangeViewCountListener listener = new ChangeViewCountListener(this);
            countDownTimer = new CountDownTimerHelper(listener, 1000L, 6);
        }
        countDownTimer.restart();
    }

    /**
     * Sends an absolute seek to the stored seek time, and only on DLNA. A seek time of zero or
     * less means there is nothing to restore.
     */
    public void restoreDlnaPlayTime() {
        if (!castDeviceManager.isDlnaProtocol()) {
            DlnaLog.logWarning(TAG, " restoreDlnaPlayTime # current protocol is NOT Dlna!");
            return;
        }
        // The stored seek time is a long in milliseconds and is narrowed to int for castSeek.
        int seekMs = (int) playerDataCenter.getSeekTime();
        if (seekMs <= 0) {
            DlnaLog.logWarning(TAG, " restoreDlnaPlayTime # seekMs <= 0, ignore!");
            return;
        }
        DlnaLog.logError(TAG, " restoreDlnaPlayTime # seekMs:", seekMs);
        playActionDispatcher.castSeek(seekMs, new RestorePlayTimeListener(this));
    }

    /**
     * Both album and tv ids must be non-empty. createPlayRecord can still return null, for example
     * outside cast model or before playback starts, and then nothing is sent.
     */
    public void saveCastPlayRecord() {
        Qimo qimo = playerDataCenter.getQimo();
        if (qimo == null) {
            DlnaLog.logWarning(TAG, "saveCastPlayRecord # video is null ");
            return;
        }
        String unAid = qimo.getAlbum_id();
        String unTid = qimo.getTv_id();
        if (!StringUtils.isEmpty(unAid) && !StringUtils.isEmpty(unTid)) {
            RC rc = createPlayRecord();
            if (rc != null) {
                PlayRecordHelper.sendPlayRecord(rc, QyContext.getAppContext());
                DlnaLog.logDebug(TAG, " save video record msg for dlan : new aid = ", unAid, " tid = ", unTid);
            }
        }
    }

    /**
     * Builds a play record for the current cast video. It returns null outside cast model, when
     * nothing has played, when no video is held, for ctype "3", or when the name or tvId is empty.
     */
    public RC createPlayRecord() {
        if (playerDataCenter.isCastModel()) {
            DlnaLog.logDebug(TAG, "saveQimoRc # isCastModel");
            ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
            // Passport query code 100 answers whether a user is logged in, and 101 returns the
            // user info used for the id. A logged-out user keeps an empty userId.
            boolean bLogin = (Boolean) passportModule.getDataFromModule(PassportExBean.obtain(100));
            String userId = "";
            if (bLogin) {
                userId = ((UserInfo) passportModule.getDataFromModule(PassportExBean.obtain(101))).getLoginResponse().getUserId();
            }
            long playTimePos = playerDataCenter.getPlayTime();
            boolean isWillRecord = playerDataCenter.isConnected();
            // A play time of 0 or less means the device never reported progress, so no record is
            // produced.
            if (playTimePos <= 0) {
                DlnaLog.logWarning(TAG, "saveQimoRc # ERROR # not playing !!!");
                return null;
            } else if (playerDataCenter.getQimo() == null) {
                DlnaLog.logWarning(TAG, "saveQimoRc # ERROR # getCurrentVideo is null !!!");
                return null;
            } else if ("3".equals(playerDataCenter.getQimo().getCtype())) {
                DlnaLog.logWarning(TAG, "saveQimoRc # IGNORE # \u76f4\u64ad\u7c7b\u578b !!!");
                return null;
            } else {
                RC rcObj = new RC();
                // The add time and the duration are stored in seconds. Example: a duration of
                // 5400000 ms becomes 5400.
                rcObj.addtime = System.currentTimeMillis() / 1000;
                rcObj.tvId = playerDataCenter.getQimo().getTv_id();
                rcObj.videoName = playerDataCenter.getQimo().getVideoName();
                rcObj.videoDuration = playerDataCenter.getDuration() / 1000;
                rcObj.albumId = playerDataCenter.getQimo().getAlbum_id();
                rcObj.terminalId = 51;
                rcObj.userId = userId;
                // When the needPurchase flag is set, the play time is pinned to 1 second.
                // Otherwise it is converted to seconds with a floor of 1: 500 ms gives 1, and
                // 90500 ms gives 90.
                if (isWillRecord) {
                    rcObj.videoPlayTime = 1L;
                } else {
                    rcObj.videoPlayTime = playTimePos > 1000 ? playTimePos / 1000 : 1;
                }
                String channelIdText = playerDataCenter.getQimo().getChannel_id();
                // channelId and _pc are set only when their source text is non-empty; otherwise
                // the fields keep the defaults of a fresh RC.
                if (channelIdText != null && channelIdText.length() > 0) {
                    rcObj.channelId = Integer.parseInt(channelIdText);
                }
                rcObj.tvYear = playerDataCenter.getDeviceId();
                String uploadPc = playerDataCenter.getQimo().getBoss();
                if (uploadPc != null && uploadPc.length() > 0) {
                    rcObj._pc = Integer.parseInt(uploadPc);
                }
                rcObj.videoOrder = "" + playerDataCenter.getMediaCount();
                rcObj.ctype = playerDataCenter.getQimo().getCtype();
                rcObj.nextTvid = playerDataCenter.getCastVersion();
                // Channels 9, 11 and 12 get keyType 1, and every other channel, including an unset
                // one, gets 0.
                if (rcObj.channelId == 9 || rcObj.channelId == 11 || rcObj.channelId == 12) {
                    rcObj.keyType = 1;
                } else {
                    rcObj.keyType = 0;
                }
                DlnaLog.logDebug(TAG, "saveQimoRc # rcObj.videoName=", StringUtils.isEmpty(rcObj.videoName) ? "" : rcObj.videoName);
                // Without both a video name and a tvId the record is dropped and null is returned.
                if (!StringUtils.isEmpty(rcObj.videoName) && !StringUtils.isEmpty(rcObj.tvId)) {
                    DlnaLog.logDebug(TAG, "saveQimoRc # ", rcObj);
                    return rcObj;
                }
            }
        }
        return null;
    }

    /**
     * Only a click pingback: the block is "main_panel" when the landscape view shows and
     * "half_panel" otherwise.
     */
    public void onBuy1080pClicked() {
        if (CastPanelManager.getInstance().isLandViewVisible()) {
            CastPingback.sendClickPingback("main_panel", "cast_ml_list", "cast_qxd_1080p_buy");
        } else {
            CastPingback.sendClickPingback("half_panel", "cast_ml_list", "cast_qxd_1080p_buy");
        }
    }

    /**
     * Any Throwable is caught and printed so callers never see a failure. For example,
     * startService throws IllegalStateException when the platform does not allow the app to start
     * a service.
     */
    public void startCastService() {
        try {
            Context context = QyContext.getAppContext();
            context.startService(new Intent(context, GrayService.class));
        } catch (Throwable tr) {
            ExceptionUtils.printStackTrace(tr);
        }
    }

    /**
     * Same guard as startCastService around stopService.
     */
    public void stopCastService() {
        try {
            Context context = QyContext.getAppContext();
            context.stopService(new Intent(context, GrayService.class));
        } catch (Throwable tr) {
            ExceptionUtils.printStackTrace(tr);
        }
    }

    /**
     * Each call makes a new session id and copies it into the current video's ce, if a video is
     * held.
     */
    public void updateCeInfo() {
        String ce = PingbackManager.generateSessionId();
        playerDataCenter.setSessionId(ce);
        if (playerDataCenter.getQimo() != null) {
            playerDataCenter.getQimo().setCe(playerDataCenter.getSessionId());
        }
    }

    /**
     * Works only in cast model. A previous job that is still running or waiting blocks a new post.
     * Any other status, or no earlier job, lets a fresh UpdateVideoTask go out with priority 502
     * and no delay.
     */
    public void updateVideo() {
        if (!playerDataCenter.isCastModel()) {
            DlnaLog.logWarning(TAG, "updateVideo # is NOT Dlna Modle, ignore!");
            return;
        }
        if (updateVideoJob != null) {
            JobStatus status = JobManagerUtils.getJobStatus(updateVideoJob.getJobId());
            if (status == JobStatus.RUNNING || status == JobStatus.WAITING_NOT_READY || status == JobStatus.WAITING_READY) {
                DlnaLog.logWarning(TAG, " updateVideo # Job already Posted,Status:", status, " Ignore!");
                return;
            } else {
                DlnaLog.logWarning(TAG, " updateVideo # Job already Posted,Status:", status, " Continue!");
            }
        } else {
            DlnaLog.logWarning(TAG, " updateVideo # Job is null, Continue!");
        }

        updateVideoJob = JobManagerUtils.post(new UpdateVideoTask(this), 502, 0L, "Cast.updateVideo", TAG);
    }

    /**
     * Logs a warning when no current video is held.
     */
    void onSetCurrentPlayRecordMsg(String unOldAid, String unOldTid) {
        Qimo qimo = playerDataCenter.getQimo();
        if (qimo == null) {
            DlnaLog.logWarning(TAG, " onSetCurrentPlayRcordMsg getCurrentVideo is null ");
        }
    }

    /**
     * The local player resumes at the last play time the device reported. A null video is passed
     * to startPlayback as it is.
     */
    private void onStartVideoAfterQimoStop() {
        DlnaLog.logDebug(TAG, "onStartVideoPlayerAfterQimoStop");
        Qimo video = playerDataCenter.getQimo();
        if (video != null) {
            video.setSeekTime(playerDataCenter.getPlayTime());
        }
        ObserverRegistry.startPlayback(video);
    }

    /**
     * Runs once per pending purchase. On DLNA, with any of the listed VIP or passport flags set,
     * the waiting rate is chosen and sent to the device. Whatever the outcome, the rate returns to
     * BS_High and the pending flag is cleared, so a failed purchase is not retried here.
     */
    public void applyVipPrivilegeRate() {
        if (rateChangePending) {
            if (castDeviceManager.isDlnaProtocol() && (vipRateHelper.isGoldVip() || vipRateHelper.isPlatinumVip() || vipRateHelper.isTennisVip() || vipRateHelper.isFunVip() || vipRateHelper.isPassportFlagSet())) {
                DlnaLog.logDebug(TAG, " chVIPPR # actualLogic start");
                setChooseRate(currentRate);
                playActionDispatcher.changeResolution(currentRate, defaultListener);
            }
            resetDefaultRate();
            rateChangePending = false;
        }
    }

    /**
     * Merges the description the device reports into the data center. A null description changes
     * nothing.
     */
    void updateVideoDataInDataCenter(QimoVideoDesc newVideoDesc) {
        if (newVideoDesc == null) {
            DlnaLog.logWarning(TAG, "updateVideoDataInDataCenter # newVideoDesc is null!");
            return;
        }
        Qimo qimo = playerDataCenter.getQimo();
        // A different, non-empty tvId or albumId means the device moved to another video, so the
        // play index starts again at 0.
        if (qimo != null && !TextUtils.isEmpty(newVideoDesc.tvId) && !TextUtils.isEmpty(newVideoDesc.albumId)
                && (!newVideoDesc.tvId.equals(qimo.getTv_id())
                || !newVideoDesc.albumId.equals(qimo.getAlbum_id()))) {
            playerDataCenter.setPlayIndex(0);
        }
        if (qimo != null) {
            DlnaLog.logDebug(TAG, " updateVideoDataInDataCenter newVideoDesc is : ", newVideoDesc.toString(), " localQimo is : ", qimo.toString());
            // The local video is overwritten only when both ids are present. With a partial
            // description the local video stays as it is, but the shared fields below are still
            // updated.
            if (!TextUtils.isEmpty(newVideoDesc.albumId) && !TextUtils.isEmpty(newVideoDesc.tvId)) {
                qimo.setAlbum_id(newVideoDesc.albumId);
                qimo.setTv_id(newVideoDesc.tvId);
                qimo.setResolution(newVideoDesc.resolution);
                qimo.setAudioTrack(newVideoDesc.audio_track);
                qimo.setVideoName(newVideoDesc.name);
                qimo.setCid(newVideoDesc.category);
                qimo.setBoss("" + newVideoDesc.boss);
                qimo.setCtype("" + newVideoDesc.ctype);
                // The view-change notice is sent before setViewId so the comparison still sees the
                // old view id.
                if (qimo.getViewId() != newVideoDesc.mViewId) {
                    ObserverRegistry.notifyViewChanged(newVideoDesc.mViewId);
                }
                qimo.setViewId(newVideoDesc.mViewId);
            } else {
                DlnaLog.logWarning(TAG, " updateVideoDataInDataCenter aid || tvid is empty", newVideoDesc.toString());
            }
        } else {
            DlnaLog.logWarning(TAG, " updateVideoDataInDataCenter localQimo is null");
            // With no local video, a new one is built from the description even if its ids are
            // empty, and it is stored in the data center.
            Qimo video = new Qimo.Builder(newVideoDesc.albumId, newVideoDesc.tvId)
                    .videoName(newVideoDesc.name)
                    .cid(newVideoDesc.category)
                    .resolution(newVideoDesc.resolution)
                    .audioTracker(newVideoDesc.audio_track)
                    .viewId(newVideoDesc.mViewId).build();
            video.setBoss("" + newVideoDesc.boss);
            video.setCtype("" + newVideoDesc.ctype);
            video.setFromSource(playerDataCenter.getDefaultTimeout());
            playerDataCenter.setQimo(video, "updateVideoDataInDataCenter");
        }
        playerDataCenter.setSelectedRate(newVideoDesc.resolution);
        playerDataCenter.setSupportedCodes(newVideoDesc.allResolution);
        playerDataCenter.updateDeviceList(newVideoDesc.allAudioTracks);
        // offlineState 1 is the only value that enables the push list.
        playerDataCenter.setPushListEnabled(newVideoDesc.offlineState == 1);
        // The device reports a speed factor that is stored scaled by 100. Example: 1.5 becomes
        // 150, and 0.75 becomes 75.
        playerDataCenter.setPlaySpeed((int) (newVideoDesc.player_rate * 100.0));
        playerDataCenter.setFeatureBitmap(newVideoDesc.feature_bitmap);
        // The needPurchase value is kept in the data center's connected flag, which onShowVipPanel
        // and createPlayRecord later read.
        playerDataCenter.setConnected(newVideoDesc.needPurchase);
        // Game-live sessions keep the duration they already have, and the device's value is
        // ignored.
        if (!playerDataCenter.isGameLivePlugin()) {
            playerDataCenter.setDuration(newVideoDesc.duration);
        }
        playerDataCenter.updateViewNames(newVideoDesc.allViews);
        playerDataCenter.setDanmaState(newVideoDesc.danmaku_state);
        playerDataCenter.setSourceCode(newVideoDesc.mStype);
        // An mStype of 0 marks DLNA as not ready; any other value marks it ready.
        playerDataCenter.setDlnaReady(newVideoDesc.mStype == 0 ? false : true);
        // The video state is applied last, after every other field is current.
        playerDataCenter.setVideoState(newVideoDesc.state);
    }

    /**
     * Picks the resolution written into the video before a push. It starts from BS_High, and any
     * protocol other than DLNA or Qimo keeps that value.
     */
    private void updateVideoResolution(Qimo video) {
        if (video == null) {
            DlnaLog.logWarning(TAG, " updateVideoResolution video is null ");
            return;
        }
        int rate = BitrateType.BS_High.getValue();
        if (castDeviceManager.isDlnaProtocol()) {
            QimoDevicesDesc device = castDeviceManager.getConnectedDevice();
            // Devices that must request MP4 and are not in the remembered-rate list keep BS_High.
            boolean isShouldRequestMp4 = DeviceUtils.shouldRequestMp4(device) && !DlnaUtils.isInRememberRateList(device);
            if (isShouldRequestMp4) {
                DlnaLog.logDebug(TAG, " updateVideoResolution isShouldRequestMp4 is true ");
            } else if (playerDataCenter.isDebugMode()) {
                rate = playerDataCenter.getCastKind();
                if (CastDataCenter.isHighRate(rate)) {
                    rate = BitrateType.BS_1080.getValue();
                }
            } else {
                int localRate = DlnaUtils.getDlnaStream();
                // isCanPlay is true when the saved stream needs VIP and the user is not VIP. In
                // that case the saved rate is skipped, as it is when none was saved (-1).
                boolean isCanPlay = DlnaUtils.isDlnaStreamNeedVip() && !vipRateHelper.isVip();
                DlnaLog.logDebug(TAG, " updateVideoResolution local save rate is : ", localRate, " isCanPlay is : ", isCanPlay);
                if (localRate != -1 && !isCanPlay) {
                    rate = localRate;
                }
            }
            DlnaLog.logDebug(TAG, " updateVideoResolution dlna currentRate is : ", rate);
        } else if (castDeviceManager.isQimoProtocol()) {
            // The rate already selected for this session comes first. If none is selected, the
            // saved Qimo stream is used, and if that is also -1, BS_High remains.
            int qimoLocalRate = playerDataCenter.getSelectedRate();
            if (qimoLocalRate == -1) {
                qimoLocalRate = DlnaUtils.getQimoStream();
            }
            if (qimoLocalRate != -1) {
                rate = qimoLocalRate;
            }
            DlnaLog.logDebug(TAG, " updateVideoResolution qimo currentRate is : ", rate);
        }
        video.setResolution(rate);
    }

    /**
     * Pushes a video to the connected device. A null video means an offline video built from
     * config. Depending on the source, the push ends in the icon-play path, in the device panel,
     * or in castPush.
     */
    public void pushVideo(Qimo video, String from) {
        QimoCastController.getInstance().registerBroadcastEventReceiver();
        castDeviceManager.updateCurrentProtocol();
        int duration = playerDataCenter.getDuration();
        QimoDevicesDesc devicesDesc = castDeviceManager.getConnectedDevice();
        DlnaLog.logDebug(TAG, "pushVideo # total time is ", duration, "");
        // The outgoing video's record is saved before the data center takes the new video. The
        // condition is stricter than in onExitQimoPlay: a box device never saves here, and neither
        // does any device with zero duration.
        if (duration > 0 && !DeviceUtils.isBoxType(devicesDesc)) {
            DlnaLog.logDebug(TAG, " pushVideo # upload qimo rc");
            saveCastPlayRecord();
        } else {
            DlnaLog.logDebug(TAG, "pushVideo # do not upload qimo rc");
        }
        playerDataCenter.setFullscreen(false);
        // An empty source leaves the previous push source in place on both the data center and the
        // router.
        if (!TextUtils.isEmpty(from)) {
            DlnaLog.logDebug(TAG, " pushVideo # update push source:", from);
            playerDataCenter.setPushSource(from);
            playActionDispatcher.setPushSource(from);
        } else {
            DlnaLog.logWarning(TAG, " pushVideo # fromWhere is Empty, keep last push source!");
        }
        // For an offline video the DLNA push-next state is reset. An offline video that cannot be
        // built ends the push with no other effect.
        if (video == null) {
            DlnaLog.logDebug(TAG, " pushVideo # construct Qimo from Video player!");
            video = constructQimoToDataCenter(from);
            if (video == null) {
                DlnaLog.logError(TAG, " pushVideo # got null Qimo from Video playe,ignore!");
                return;
            }
            if (castDeviceManager.isDlnaProtocol()) {
                PushNextManager.getInstance().reset();
            }
        } else {
            DlnaLog.logError(TAG, " pushVideo # ", video.toString());
            playerDataCenter.setQimo(video, "pushVideo");
        }

        // Icon source: the device is already playing, so no castPush is sent. DLNA fills in the
        // missing video details, the cast state becomes 2, the control view opens, and updateVideo
        // polls the device for its state.
        if (playerDataCenter.isQimoIconSource()) {
            if (castDeviceManager.isDlnaProtocol()) {
                complementVideoInfo(devicesDesc, video);
            }
            playerDataCenter.setQimo(video, "pushVideoFromIconPlay");
            playerDataCenter.setCastState(2);
            if (playerDataCenter.isGameLivePlugin()) {
                playerDataCenter.setSubtitleOn(ConfigHelper.getSubtitleOn());
                playerDataCenter.setBuffering(ConfigHelper.getBuffering());
            }
            destroyPlayerAndShowCastControl();
            updateVideo();
            ObserverRegistry.notifyPushed();
            return;
        }
        // The device panel opens instead of a push when no suitable device is connected, or when
        // the device is VIP and no push is in progress. The pushing flag is cleared on both paths.
        boolean isShow = isShouldShowDevicesPanel() || (castDeviceManager.isConnectedDeviceVip() && !playerDataCenter.isPushing());

        DlnaLog.logDebug(TAG, " pushVideo # isShouldShowDevicesPanel ", isShow, " isShouldShowDevicesPanel() ", isShouldShowDevicesPanel());
        playerDataCenter.setPushing(false);
        if (isShow) {
            // Full screen is requested only for the "vipMask" source. An empty source leaves the
            // flag false from the reset above.
            if (!TextUtils.isEmpty(from)) playerDataCenter.setFullscreen(from.equals("vipMask"));
            playerDataCenter.setQimo(video, "pushVideoFromShowDevicePanel");
            DlnaLog.logDebug(TAG, " pushVideo # postEvent ShowDevicesPanel ");
            MessageEventBusManager.getInstance().post(new PlayControlEvent(1, true));
            if (playerDataCenter.isSearchVoiceSource()) reportVoiceCast(true);
            return;
        } else if (castDeviceManager.isDlnaProtocol()) {
            PushNextManager.getInstance().recordPushTime();
            if (playerDataCenter.isPushAssistant()) complementVideoInfo(devicesDesc, video);
        }
        // The data center must be prepared before castPush because it sets the resolution, ve,
        // rpage and block on the video being sent. The control view opens right after the command
        // is sent, without waiting for the result.
        initDataCenterBeforePush(video, from);
        playActionDispatcher.castPush(video, new PushResultListener2(this, video));
        destroyPlayerAndShowCastControl();
        if (playerDataCenter.isSearchVoiceSource()) reportVoiceCast(false);
    }

    /**
     * Enters cast mode, the reverse of onExitQimoPlay. Event 2 opens the full-screen control and 3
     * the half-screen one. A DeviceDisposeTask is queued and load is marked pending.
     */
    public void showDlan(boolean isFullScreen) {
        DlnaLog.logDebug(TAG, "showDlan!! isFullScreen=", isFullScreen);
        playerDataCenter.setCastModel(true);
        ObserverRegistry.setDlanActive(false);
        if (playerDataCenter.isQimoIconSource()) {
            updateVideoListForCast(playerDataCenter.getQimo());
        }
        if (isFullScreen) {
            MessageEventBusManager.getInstance().post(new PlayControlEvent(2, true));
        } else {
            MessageEventBusManager.getInstance().post(new PlayControlEvent(3, true));
        }
        JobManagerUtils.post(new DeviceDisposeTask(this), 502, 0L, "", "ActionLogic.showDlan");
        playerDataCenter.setPendingLoad(true);
    }

    /**
     * For the vipMask source, only a VIP device hides the panel. Otherwise the panel is hidden for
     * any connected non-smart-box device, unless it is a speaker while the VIP check is on and
     * cast model is off. Example: such a speaker outside cast model returns true.
     */
    public boolean isShouldShowDevicesPanel() {
        QimoDevicesDesc connectedDevice = CastManager.getInstance().getConnectedDevice();
        if (playerDataCenter.isVipMaskSource()) {
            if (connectedDevice != null && connectedDevice.isDeviceVip()) {
                DlnaLog.logDebug(TAG, " isShouldShowDevicesPanel # is vip devices");
                return false;
            }
            DlnaLog.logDebug(TAG, " isShouldShowDevicesPanel # should show device panel");
            return true;
        }
        if (connectedDevice != null && (!DeviceUtils.isSpeakerType(connectedDevice)
                || !ConfigHelper.isVipCheckEnabled()
                || playerDataCenter.isCastModel()) && !DeviceUtils.isSmartBox(connectedDevice)) {
            DlnaLog.logDebug(TAG, " isShouldShowDevicesPanel # has connect device!");
            return false;
        }
        DlnaLog.logDebug(TAG, " isShouldShowDevicesPanel # connect device is null ");
        return true;
    }

    /**
     * A null video returns null. While ads are on, the stored list is returned. Otherwise event 17
     * is posted and a new empty list is returned, so pushVideoListFrom sees an empty list on that
     * path.
     */
    public List<QimoVideoListItem> updateVideoListForCast(Qimo lastQimo) {
        Qimo qimo = lastQimo;
        List<QimoVideoListItem> result = null;
        if (qimo == null) {
            DlnaLog.logWarning(TAG, "get data list inCurrentQimo is null ");
        } else if (playerDataCenter.isAdOn()) {
            DlnaLog.logDebug(TAG, " updateVideoListForCast DlnaModule is in background ");
            result = playerDataCenter.getVideoList();
        } else {
            DlnaLog.logDebug(TAG, "updateVideoListForCast current video ", qimo);
            List<QimoVideoListItem> videoList = new ArrayList<QimoVideoListItem>();
            MessageEventBusManager.getInstance().post(new DlnaMessageEvent(17));
            result = videoList;
        }
        return result;
    }

    public void pushVideoListFrom(Qimo topVideo, String fromWhere) {
        DlnaLog.logDebug("PLAYER_CAST", TAG, " push list from ", fromWhere, " start");
        List<QimoVideoListItem> videoList = updateVideoListForCast(topVideo);
        // Null and empty lists both clear the have-push-list flag. Only a non-empty list is marked
        // for re-push and sent.
        if (videoList == null || videoList.isEmpty()) {
            playerDataCenter.setHavePushList(false);
        } else {
            playerDataCenter.setHavePushList(true);
            playerDataCenter.markNeedRePushList();
            playActionDispatcher.pushVideoList(videoList, new PushListListener(this, fromWhere, videoList));
        }
    }

    /**
     * Pushes the item after the current video in the stored list. It does nothing when no video is
     * held or the list is empty.
     */
    public void pushNextVideo(String from) {
        DlnaLog.logWarning(TAG, " pushNextVideo # fromWhere is ", from);

        Qimo currentVideo = playerDataCenter.getQimo();
        List<QimoVideoListItem> videoList = playerDataCenter.getVideoList();
        if (currentVideo == null) {
            DlnaLog.logWarning(TAG, " pushNextVideo # current video is null!");
            return;
        }
        if (StringUtils.isEmpty(videoList)) {
            DlnaLog.logWarning(TAG, " pushNextVideo # current List is empty!");
            return;
        }
        DlnaLog.logDebug(TAG, " pushNextVideo # current List size:", videoList.size(), " currentVideo aid:",
                currentVideo.album_id, " tid:", currentVideo.tv_id);
        int currentIndex = -1;
        int count = videoList.size();
        // The scan does not stop at the first match, so with duplicate entries the last match is
        // used. Null entries are skipped.
        for (int i = 0; i < count; i++) {
            QimoVideoListItem video = videoList.get(i);
            if (video == null) {
                DlnaLog.logWarning(TAG, " pushNextVideo # item:", i, " is null,ignore!");
            } else {
                DlnaLog.logInfo(TAG, "pushNextVideo # currentVideo:", i, " aid=", video.aid, "tid = ", video.tvid);
                if (TextUtils.equals(video.aid, currentVideo.album_id) && TextUtils.equals(video.tvid, currentVideo.tv_id)) {
                    currentIndex = i;
                    DlnaLog.logDebug(TAG, " pushNextVideo # current Index is ", i, "!");
                }
            }
        }
        QimoVideoListItem videoItem = null;
        // Example with five items: current at index 2 pushes index 3, current at index 4 pushes
        // nothing, and a current video missing from the list pushes index 0.
        if (currentIndex == count - 1) {
            videoItem = null;
        } else if (currentIndex == -1) {
            videoItem = videoList.get(0);
        } else {
            videoItem = videoList.get(currentIndex + 1);
        }

        if (videoItem == null) {
            DlnaLog.logWarning(TAG, " pushNextVideo # Current Video is Last One!");
        } else {
            DlnaLog.logDebug(TAG, "pushNextVideo # reset play data.");
            // Play time and cast state 1 are reset before the protocol check, so they change even
            // when no push follows.
            playerDataCenter.setPlayTime(0);
            playerDataCenter.setCastState(1);

            // Non-DLNA protocols push the next item only when the request comes from
            // "playNextIcon".
            if (!castDeviceManager.isDlnaProtocol() && !"playNextIcon".equals(from)) {
                DlnaLog.logWarning(TAG, " pushNextVideo # protocol is ", castDeviceManager.getCurrentProtocol(), "fromWhere is ", from);
            } else {
                Qimo nextVideo = buildQimoFromVideoItem(videoItem);
                if (nextVideo == null) {
                    DlnaLog.logWarning(TAG, " pushNextVideo # got next Video data null,ignore!");
                } else {
                    // While the device is in state 1 or 2, it is stopped first and
                    // PushNextVideoListener is handed the next video. In any other state the push
                    // is sent directly.
                    if (playerDataCenter.getVideoState() == 1 || playerDataCenter.getVideoState() == 2) {
                        playActionDispatcher.castStop(new PushNextVideoListener(this, nextVideo, from));
                    } else {
                        DlnaLog.logDebug(TAG, "pushNextVideo # push without stop.");
                        pushVideo(nextVideo, from);
                    }
                }
            }
        }
    }

    /**
     * Turns a list item into a video to push. An item with an empty tvId yields null.
     */
    private Qimo buildQimoFromVideoItem(@NonNull QimoVideoListItem videoItem) {
        String aId = videoItem.aid;
        String tvId = videoItem.tvid;
        String videoName = videoItem.title;
        String upPc = videoItem.boss;
        String ctype = videoItem.ctype;
        String channelId = videoItem.channel_id;
        // The default resolution is 2. DLNA uses the session's chosen cast kind, and other
        // protocols copy the current video's resolution when one exists.
        int resolution = 2;
        if (castDeviceManager.isDlnaProtocol()) {
            resolution = playerDataCenter.getCastKind();
        } else if (playerDataCenter.getQimo() != null) {
            resolution = playerDataCenter.getQimo().getResolution();
        }
        DlnaLog.logDebug(TAG, " getVideoDataByVideoItem # video rate=", resolution, "");
        Qimo nextVideoInfo = null;
        if (!TextUtils.isEmpty(tvId)) {
            nextVideoInfo = new Qimo.Builder(aId, tvId).playTime(0L).resolution(resolution).videoName(videoName).build();
            nextVideoInfo.setCtype(ctype);
            nextVideoInfo.setBoss(upPc);
            nextVideoInfo.setChannel_id(channelId);
            DlnaLog.logError(TAG, " getVideoDataByVideoItem # next video aid=", aId, " tid=", tvId);
        }
        return nextVideoInfo;
    }

    /**
     * Non-DLNA protocols send the change directly. On DLNA the rate is looked up among the
     * options; if its product check passes, a payment flow starts and the change waits for
     * applyVipPrivilegeRate.
     */
    public void changeResolution(int resolution) {
        if (!castDeviceManager.isDlnaProtocol()) {
            DlnaLog.logDebug(TAG, " changeResolution # Resolution:", resolution, "for NOT Dlna!");
            playActionDispatcher.changeResolution(resolution, defaultListener);
            return;
        }
        boolean isCanChange = false;
        CastDataCenter.RateOption selectedRate = null;
        List<CastDataCenter.RateOption> rateOptions = this.playerDataCenter.getRateOptions();
        // A rate missing from the options, or an empty option list, leaves isCanChange false, so
        // the direct path below is taken.
        if (!StringUtils.isEmpty(rateOptions)) {
            for (CastDataCenter.RateOption option : rateOptions) {
                if (option.code == resolution) {
                    selectedRate = option;
                    isCanChange = vipRateHelper.isProductAvailable(selectedRate);
                    break;
                }
            }
        }
        DlnaLog.logDebug(TAG, " onChangeRate:DLNA ", isCanChange);
        if (isCanChange) {
            rateChangePending = true;
            setCurrentRate(resolution);
            applyRateOption(selectedRate);
            onBuy1080pClicked();
        } else {
            // Direct change: the rate becomes the chosen one and a new video session id is
            // generated. The video title and live id set here are what initDataCenterBeforePush
            // copies into rpage and block.
            setChooseRate(resolution);
            playerDataCenter.setPlayUrl(PingbackManager.generateVideoSessionId(this.playerDataCenter.getQimo()));
            if (this.playerDataCenter.getQimo() != null)
                this.playerDataCenter.getQimo().setVe(this.playerDataCenter.getPlayUrl());
            this.playerDataCenter.setVideoTitle(CastPanelManager.getInstance().isLandViewVisible() ? "cast_f_control" : "cast_h_control");
            this.playerDataCenter.setLiveId("cast_ml_list");
            this.playerDataCenter.setSubtitleLang("");
            playActionDispatcher.changeResolution(resolution, defaultListener);
        }
    }

    /**
     * Starts the payment flow picked by the option's first value: 7 purchases, 13 renews, and 14
     * opens the sports VIP page when an activity exists. Any other value, including 0 for a null
     * or empty array, sends a pay order. The data center must hold a video.
     */
    private void applyRateOption(@NonNull CastDataCenter.RateOption option) {
        int[] vut = option.getValues();
        DlnaLog.logDebug(TAG, " vut is : ", vut);
        String aid = playerDataCenter.getQimo().getAlbum_id();
        int vutType = vut != null && vut.length > 0 ? vut[0] : 0;
        if (vutType == 7) {
            vipRateHelper.sendPurchaseRequest("YOUR_PAY_PLATFORM_ID", "YOUR_PAY_PLATFORM_KEY", aid, "", "9b878799cab86963");
        } else if (vutType == 13) {
            vipRateHelper.sendRenewRequest("YOUR_PAY_PLATFORM_ID", "YOUR_PAY_PLATFORM_KEY", aid, "", "b692a6a1f3f28093");
        } else if (vutType != 14) {
            vipRateHelper.sendPayOrderRequest("YOUR_PAY_PLATFORM_ID", "YOUR_PAY_PLATFORM_KEY", aid, "P-VIP-0004", "b5ed5bc3ccb0e264", new Object[0]);
        } else {
            Activity activity = playerDataCenter.getActivity();
            if (activity != null) {
                vipRateHelper.openSportsVipPage(activity, 0);
            } else {
                DlnaLog.logDebug(TAG, " activity is null");
            }
        }
    }

    /**
     * Stores the rate that applyVipPrivilegeRate applies once the purchase is confirmed.
     */
    void setCurrentRate(int rate) {
        currentRate = rate;
    }

    /**
     * Restores the BS_High value that currentRate holds outside a pending change.
     */
    private void resetDefaultRate() {
        currentRate = BitrateType.BS_High.getValue();
    }

    /**
     * Voice pingback: "cast_list" when pushVideo opened the device panel, "cast_on" when it sent
     * the push.
     */
    public void reportVoiceCast(boolean isCastList) {
        String bio = isCastList ? "cast_list" : "cast_on";
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 20, null, "voice_cast", null, bio, null);
    }

    /**
     * Same pattern as onShowVipPanel: the landscape view is asked to close, and the page task runs
     * 600 ms later.
     */
    public void showUnlockEpisodePage(Qimo qimo) {
        if (CastPanelManager.getInstance().isLandViewVisible()) {
            MessageEventBusManager.getInstance().post(new PlayControlEvent(7, false));
        }
        JobManagerUtils.postDelay(new ShowUnlockEpisodeTask(this, qimo), 600L, "showUnlockEpisodePage");
    }

    /**
     * Handles the push result. Success: cast state 2, the first-use time is recorded, the seek
     * time is updated, ad checking and the cyclic scheduler start, video and stream info are
     * saved, the small-window check and the avatar id are set, and UI work runs on the activity.
     * Failure: cast state 3, the error is recorded, and DRM errors post event 19.
     */
    void onVideoPushCallBack(boolean success, QimoActionBaseResult result) {
        Qimo video = playerDataCenter.getQimo();
        Activity activity = playerDataCenter.getActivity();
        if (success) {
            DlnaLog.logDebug(TAG, " onVideoPushCallBack # setCastState success!");
            playerDataCenter.setOperateDeviceTag(true);
            playerDataCenter.setCastState(2);
            UsedTimeTracker.getInstance().updateFirstUseTime(System.currentTimeMillis());
            updateDlnaSeekTime(false);
            checkStartDlnaAddAd();
            playStateHolder.start();
            saveVideoInfoToMmkv();
            DlnaUtils.setShouldCheckSmallWindowExist(true);
            checkSaveAvatarLiveId();
            if (activity != null) {
                activity.runOnUiThread(new PushSuccessUiTask(this, video));
            }
        } else {
            String errorCode = ErrorDescriptions.getResultErrorCode(result);
            DlnaLog.logDebug(TAG, "onVideoPushCallBack # dlna.pushUrl errorCode:", errorCode);
            playerDataCenter.setOperateDeviceTag(false);
            DlnaLog.logDebug(TAG, " onVideoPushCallBack # setCastState fail!");
            ErrorDescriptions.reportResultError(result);
            DlnaLog.logError(TAG, " error code is : ", errorCode);
            DlnaUtils.setLastErrorInfo(" error code is : " + errorCode);
            playerDataCenter.setCastState(3);
            if (ErrorDescriptions.isDrmError(errorCode)) {
                MessageEventBusManager.getInstance().post(new DlnaMessageEvent(19));
            }
        }
        // The push is marked finished on both paths.
        DlnaUtils.setPushFinished(true);
    }

    public void onFastForward(int seekTime, boolean adjust, @NonNull IQimoResultListener listener) {
        // A game-live stream on a dongle with subtitles on cannot seek to or past the duration. The
        // listener is not called in that case.
        if (playerDataCenter.isGameLivePlugin()
                && DeviceUtils.isDongleType(castDeviceManager.getConnectedDevice())
                && playerDataCenter.isSubtitleOn()
                && seekTime >= playerDataCenter.getDuration()) {
            DlnaLog.logDebug(TAG, "onFastForward # not allow seek ");
            return;
        }
        // Consecutive seek hands the seek to the device with direction 1, and the device's result
        // reaches the listener. Otherwise only the local preview moves, success is reported at
        // once, and the real seek waits for onFastForwardFinish.
        if (isConsecutiveSeek()) {
            DlnaLog.logDebug(TAG, "onFastForward # ConsecutiveSeek: " + seekTime);
            playActionDispatcher.sendSeekingCommand(1, listener);
        } else {
            DlnaLog.logDebug(TAG, "onFastForward # PreviewSeek: " + seekTime);
            seekController.showAndUpdateActionSeekPreview(seekTime, playerDataCenter.getDuration(), true, adjust);
            listener.onQimoResult(QimoActionBaseResult.SUCCESS);
        }
    }

    /**
     * Swipe updates while the gesture continues. Supported dongles receive each position, and
     * other devices only move the preview and report success at once.
     */
    private void onSwipeSeekSync(int seekTime, boolean adjust, @NonNull IQimoResultListener listener) {
        if (isSwipeSeekSupported()) {
            DlnaLog.logDebug(TAG, "onSwipeSeekSync # SwipeSeekSync: " + seekTime);
            playActionDispatcher.syncSwipeSeek(seekTime, listener);
        } else {
            DlnaLog.logDebug(TAG, "onSwipeSeekSync # PreviewSeek: " + seekTime);
            seekController.showAndUpdateActionSeekPreview(seekTime, playerDataCenter.getDuration(), adjust, false);
            listener.onQimoResult(QimoActionBaseResult.SUCCESS);
        }
    }

    /**
     * Ends a swipe. Supported dongles get seeking command 0. Other devices dismiss the preview and
     * send one absolute seek through the wrapped listener.
     */
    private void onSwipeSeekFinish(int seekTime, @NonNull IQimoResultListener listener) {
        if (isSwipeSeekSupported()) {
            DlnaLog.logDebug(TAG, "onSwipeSeekSync # onSwipeSeekFinish: " + seekTime);
            playActionDispatcher.sendSeekingCommand(0, listener);
        } else {
            DlnaLog.logDebug(TAG, "onSwipeSeekSync # Do Seek: " + seekTime);
            seekController.dismiss();
            playActionDispatcher.castSeek(seekTime, wrapListener(listener));
        }
    }

    /**
     * The operate tag is true only when a device is connected and the state is not 3, 100 or 4.
     * Example: state 1 with a device gives true, and state 4 gives false.
     */
    void updateVideoState(int state) {
        if (state != 3 && state != 100 && state != 4 && castDeviceManager.getConnectedDevice() != null) {
            playerDataCenter.setOperateDeviceTag(true);
            DlnaLog.logDebug(TAG, "Operate Device Tag = ", true);
        } else {
            playerDataCenter.setOperateDeviceTag(false);
            DlnaLog.logDebug(TAG, "Operate Device Tag = ", false);
        }
    }

    /**
     * Each repeat of a long press raises the volume by 5.
     */
    public void onLongVolumeUp(@NonNull IQimoResultListener listener) {
        DlnaLog.logDebug(TAG, "onLongVolumeUp #");
        playActionDispatcher.changeVolume(5, listener);
    }

    /**
     * Nothing is sent to the device at the end of a long press; the listener just gets success.
     */
    public void onLongVolumeUpFinish(@NonNull IQimoResultListener listener) {
        DlnaLog.logDebug(TAG, "onLongVolumeUpFinish #");
        listener.onQimoResult(QimoActionBaseResult.SUCCESS);
    }

    /**
     * Each repeat of a long press lowers the volume by 5.
     */
    public void onLongVolumeDown(@NonNull IQimoResultListener listener) {
        DlnaLog.logDebug(TAG, "onLongVolumeDown #");
        playActionDispatcher.changeVolume(-5, listener);
    }

    public void onLongVolumeDownFinish(@NonNull IQimoResultListener listener) {
        DlnaLog.logDebug(TAG, "onLongVolumeDownFinish #");
        listener.onQimoResult(QimoActionBaseResult.SUCCESS);
    }

    /**
     * Same support test as swipe seeking: a dongle at version 0 or at version 3 and above.
     */
    public boolean isConsecutiveSeek() {
        return isSwipeSeekSupported();
    }

    /**
     * True only when the list is non-empty, its last item is not null, a current video exists, and
     * both tvIds are non-null and differ. Example: a last tvid of "b" with current "a" shows the
     * button, and a null on either side hides it.
     */
    public boolean isNeedShowPlayNextBtn() {
        List<QimoVideoListItem> videoList = playerDataCenter.getVideoList();
        boolean isLast = false;
        if (videoList != null && !videoList.isEmpty()) {
            QimoVideoListItem lastInList = videoList.get(videoList.size() - 1);
            if (lastInList == null) {
                DlnaLog.logWarning(TAG, " isNeedShowPlayNextBtn # lastInList is null");
                return false;
            }
            String lastTvId = lastInList.tvid;
            Qimo video = playerDataCenter.getQimo();
            if (video != null) {
                String currentTvId = video.getTv_id();
                DlnaLog.logWarning(TAG, " isNeedShowPlayNextBtn # lastTvId is ", lastTvId,
                        " currentTvId is ", currentTvId);
                if (lastTvId == null || currentTvId == null || lastTvId.equals(currentTvId)) {
                    isLast = true;
                }
            } else {
                isLast = true;
            }
            return !isLast;
        }
        DlnaLog.logWarning(TAG, " isNeedShowPlayNextBtn # videoList is empty");
        return false;
    }

    /**
     * Backward counterpart of onFastForward with direction -1, but without the game-live duration
     * guard.
     */
    public void onFastBackward(int seekTime, boolean adjust, @NonNull IQimoResultListener listener) {
        if (isConsecutiveSeek()) {
            DlnaLog.logDebug(TAG, "onFastBackward # ConsecutiveSeek: " + seekTime);
            playActionDispatcher.sendSeekingCommand(-1, listener);
        } else {
            DlnaLog.logDebug(TAG, "onFastBackward # PreviewSeek: " + seekTime);
            seekController.showAndUpdateActionSeekPreview(seekTime, playerDataCenter.getDuration(), false, adjust);
            listener.onQimoResult(QimoActionBaseResult.SUCCESS);
        }
    }

    /**
     * When isForward is true the gesture ends. A pingback labels the seek as ahead or back against
     * the current play time, and the seek is finished. When it is false, sync updates are sent at
     * most once per 100 ms: calls at 0, 50 and 120 ms send only the first and the third.
     */
    public void sendSwipeSeek(int newPosition, boolean adjust, boolean isForward) {
        DlnaLog.logDebug(TAG, "sendSwipeSeek # newPosition:", String.valueOf(newPosition));
        SwipeSeekListener listener = new SwipeSeekListener(this, isForward);
        if (isForward) {
            CastPingback.sendClickPingback("main_panel", "cast_blank_panel", newPosition > playerDataCenter.getPlayTime() ? "seek_ahead_long" : "seek_back_long");
            DlnaLog.logDebug(TAG, " isForward is : ", String.valueOf(newPosition > playerDataCenter.getPlayTime()));
            onSwipeSeekFinish(newPosition, listener);
        } else {
            long curTime = System.currentTimeMillis();
            if (curTime - lastSwipeSeekTime >= 100L) {
                DlnaLog.logDebug(TAG, "sendSwipeSeek # ", "do interval:", curTime - lastSwipeSeekTime);
                if (adjust) {
                    // The game-live guard applies only when adjust is set and rejects positions
                    // strictly past the duration. A rejected call leaves lastSwipeSeekTime
                    // unchanged, so the next call is not throttled by it.
                    if (playerDataCenter.isGameLivePlugin()
                            && DeviceUtils.isDongleType(castDeviceManager.getConnectedDevice())
                            && playerDataCenter.isSubtitleOn()
                            && newPosition > playerDataCenter.getDuration()) {
                        DlnaLog.logDebug(TAG, "sendSwipeSeek # not allow seek ");
                        return;
                    }
                }
                onSwipeSeekSync(newPosition, adjust, listener);
                // The time is read again after sending, so the 100 ms gap counts from the end of
                // this call.
                lastSwipeSeekTime = System.currentTimeMillis();
            } else {
                DlnaLog.logDebug(TAG, "sendSwipeSeek # wait time:", curTime - lastSwipeSeekTime, " ignore!");
            }
        }
    }

    /**
     * With consecutive seek, seeking command 0 answers the caller's own listener, while the skip
     * query goes through the wrapped listener. Otherwise the preview is dismissed and one absolute
     * seek is sent.
     */
    public void onFastBackwardFinish(int seekTime, @NonNull IQimoResultListener listener) {
        IQimoResultListener wrapListener = wrapListener(listener);
        if (isConsecutiveSeek()) {
            DlnaLog.logDebug(TAG, "onFastBackwardFinish # ConsecutiveSeek: " + seekTime);
            playActionDispatcher.sendSeekingCommand(0, listener);
            playActionDispatcher.getSkipEnabled(wrapListener);
        } else {
            DlnaLog.logDebug(TAG, "onFastBackwardFinish # Do Seek: " + seekTime);
            seekController.dismiss();
            playActionDispatcher.castSeek(seekTime, wrapListener);
        }
    }

    /**
     * Same flow as onFastBackwardFinish for the forward direction.
     */
    public void onFastForwardFinish(int seekTime, @NonNull IQimoResultListener listener) {
        IQimoResultListener wrapListener = wrapListener(listener);
        if (isConsecutiveSeek()) {
            DlnaLog.logDebug(TAG, "onFastForwardFinsh # ConsecutiveSeek: " + seekTime);
            playActionDispatcher.sendSeekingCommand(0, listener);
            playActionDispatcher.getSkipEnabled(wrapListener);
        } else {
            DlnaLog.logDebug(TAG, "onFastForwardFinsh # Do Seek: " + seekTime);
            seekController.dismiss();
            playActionDispatcher.castSeek(seekTime, wrapListener);
        }
    }

    public boolean isRateChangePending() {
        return rateChangePending;
    }

    public boolean isCountdownActive() {
        return countdownActive;
    }

    /**
     * Treats the video as the same only when all four ids are non-empty and match. Any empty id
     * counts as a change: the push-list flag is cleared, a pingback task runs on the UI thread,
     * the new ids (possibly empty) are stored, and event 17 is posted.
     */
    void checkUpdatePortraitCard(String oldAid, String oldTvId) {
        DlnaLog.logDebug(TAG, "checkUpdatePortraitCard set old aid = ", oldAid, " tvid = ", oldTvId);
        String newAid = "";
        String newTvId = "";
        boolean isSame = false;
        if (playerDataCenter.getQimo() != null) {
            newAid = playerDataCenter.getQimo().getAlbum_id();
            newTvId = playerDataCenter.getQimo().getTv_id();
            DlnaLog.logDebug(TAG, "checkUpdatePortraitCard new aid = ", newAid, " tvid = ", newTvId);
        }
        if (StringUtils.isEmpty(oldAid) || StringUtils.isEmpty(oldTvId) || StringUtils.isEmpty(newAid)
                || StringUtils.isEmpty(newTvId)) {
            isSame = false;
        } else if (newAid.equals(oldAid) && newTvId.equals(oldTvId)) {
            isSame = true;
        }
        if (isSame) {
            DlnaLog.logDebug(TAG, "checkUpdatePortraitCard = true");
        } else {
            DlnaLog.logDebug(TAG, "checkUpdatePortraitCard = false");
            playerDataCenter.setHavePushList(false);
            Activity activity = playerDataCenter.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new SendPingbackTask(this));
            }
            DlnaUtils.setAid(newAid);
            DlnaUtils.setQpid(newTvId);
            MessageEventBusManager.getInstance().post(new DlnaMessageEvent(17));
        }
    }

    /**
     * Opens the given video in the local player module through request code 101, bound to the data
     * center's activity and marked with from_where 1.
     */
    private void playQimoVideo(String aid, String tvid, String collection) {
        DlnaLog.logDebug(TAG, "playQimoVideo # aid=", aid, ", tvid=", tvid, ", collection=", collection);
        Qimo video = new Qimo.Builder(aid, tvid).build();
        video.setpListId(collection);
        video.setFrom_where(1);
        ICommunication playerModule = ModuleManager.getInstance().getPlayerModule();
        PlayerExBean bean = PlayerExBean.obtain(101, CastDataCenter.getInstance().getActivity(), "");
        bean.q = video;
        bean.fc = "";
        playerModule.sendDataToModule(bean);
    }

    /**
     * Returns early unless both the old and the current id pairs are non-empty and different. The
     * record is built from the data center's current video, which means the later ids and not the
     * old ones passed in.
     */
    void onQimoTvVideoChangeToSaveRecord(String unOldAid, String unOldTid) {
        if (playerDataCenter.getQimo() == null) {
            return;
        }
        String laterAid = playerDataCenter.getQimo().getAlbum_id();
        String laterTid = playerDataCenter.getQimo().getTv_id();
        if (StringUtils.isEmpty(laterAid) || StringUtils.isEmpty(laterTid)) {
            return;
        }
        if (StringUtils.isEmpty(unOldAid) || StringUtils.isEmpty(unOldTid)) {
            return;
        }
        if (laterAid.equals(unOldAid) && laterTid.equals(unOldTid)) {
            return;
        }
        RC rc = createPlayRecord();
        if (rc != null) {
            DlnaLog.logDebug(TAG, "onQimoTvVideoChangeToSaveRecord # total time is ", playerDataCenter.getDuration(), "");
            // Same skip rule as onExitQimoPlay: only a box device with no known duration skips the
            // upload.
            if (playerDataCenter.getDuration() <= 0 && DeviceUtils.isBoxType(castDeviceManager.getConnectedDevice())) {
                DlnaLog.logDebug(TAG, "onQimoTvVideoChangeToSaveRecord # do not upload qimo rc");
                return;
            }
            DlnaLog.logDebug(TAG, "onQimoTvVideoChangeToSaveRecord # upload qimo rc");
            PlayRecordHelper.sendPlayRecord(rc, QyContext.getAppContext());
        }
    }

    /**
     * The current device is stopped only when moving to a device with a different uuid. The
     * connect request is sent right away, without waiting for the stop result.
     */
    public void pushVideoToDevice(Qimo video, @NonNull QimoDevicesDesc deviceDesc) {
        QimoDevicesDesc currentDevice = castDeviceManager.getConnectedDevice();
        if (currentDevice != null) {
            if (!TextUtils.equals(currentDevice.uuid, deviceDesc.uuid)) {
                playActionDispatcher.castStop(new CastStopListener(this));
            }
        }
        playActionDispatcher.connectDevice(deviceDesc, new ChangeDeviceListener(this, video, deviceDesc));
    }

    /**
     * Runs DevicePingbackTask on the DLNA executor rather than on the caller's thread.
     */
    public void subscribeEvents() {
        DlnaExecutor.execute(new DevicePingbackTask(this));
    }

    public void release() {}

    /**
     * Fills in missing details before a DLNA push. A null video changes nothing.
     */
    private void complementVideoInfo(QimoDevicesDesc device, Qimo video) {
        if (video == null) {
            DlnaLog.logWarning(TAG, " complementVideoInfo video is null");
            return;
        }
        int preSaveViewId = DlnaUtils.getLastDlnaViewId(video.getTv_id());
        // For ctype "3" with no view id (-1), the last view id saved for this tvId is restored, if
        // one was saved.
        if ("3".equals(video.getCtype()) && video.getViewId() == -1 && preSaveViewId != -1) {
            video.setViewId(preSaveViewId);
        }

        boolean isShouldRequestMp4;
        if (DeviceUtils.shouldRequestMp4(device) && !DlnaUtils.isInRememberRateList(device)) {
            isShouldRequestMp4 = true;
        } else {
            isShouldRequestMp4 = false;
        }
        DlnaLog.logDebug(TAG, " complementVideoInfo # ", video.toString());
        // A video that already has a name goes straight to the URL request. Without a name, vplay
        // data is fetched first, and VideoInfoCallback gets the video and the MP4 choice.
        if (!TextUtils.isEmpty(video.getVideoName())) {
            CastRequestProcessor.getInstance().getUrlAndUpdateDataCenter(video, isShouldRequestMp4, null);
        } else {
            VPlayManager.getInstance().requestVPlayData(video.album_id, video.tv_id,
                    video.getResolution(), new VideoInfoCallback(this, video, isShouldRequestMp4));
        }
    }

    /**
     * Switches debug mode on, which makes updateVideoResolution use this cast kind for later
     * pushes. The data center must hold a video.
     */
    private void setChooseRate(int rate) {
        DlnaLog.logDebug(TAG, " setChooseRate rate is : ", String.valueOf(rate));
        playerDataCenter.setCastKind(rate);
        playerDataCenter.setDebugMode(true);
        playerDataCenter.getQimo().setResolution(rate);
    }

    /**
     * Works only on DLNA. With ignorePlayTime the stored play time is consumed; otherwise the
     * current seek time is used.
     */
    public void updateDlnaSeekTime(boolean ignorePlayTime) {
        if (!castDeviceManager.isDlnaProtocol()) {
            DlnaLog.logWarning(TAG, "updateDlnaSeekTime # NOT dlna,ignore!");
            return;
        }
        long requestTime;
        if (ignorePlayTime) {
            requestTime = playerDataCenter.consumePlayTime();
        } else {
            requestTime = playerDataCenter.getSeekTime();
        }
        boolean skipEnabled = castDeviceManager.isSkipSettingEnabled();
        // With skip disabled, a value of 0 or less leaves the seek time as it is.
        if (!skipEnabled && requestTime <= 0) {
            return;
        }
        // With skip enabled, the larger of the two values wins. Example: seek 0 and source type
        // 90000 give 90000, while seek 120000 and 90000 give 120000.
        if (skipEnabled) {
            long requestTimeByVipMask = playerDataCenter.getSourceType();
            requestTime = Math.max(requestTime, requestTimeByVipMask);
        }
        DlnaLog.logWarning(TAG, " updateDlnaSeekTime # DLNA getMax seekMs and videoHead:", requestTime, "!");
        playerDataCenter.setSeekTime(requestTime);
    }

    /**
     * Resets the data center for a new push and stamps tracking fields on the video. It ends with
     * cast state 1, which onVideoPushCallBack later moves to 2 on success or 3 on failure.
     */
    private Qimo initDataCenterBeforePush(@NonNull Qimo video, String from) {
        DlnaLog.logDebug(TAG, "initDataCenterBeforePush push video: ", video);
        // Game-live sessions copy subtitle, ad and buffering flags from config. Other sessions
        // start with subtitles off, the ad flag set and no buffering.
        if (playerDataCenter.isGameLivePlugin()) {
            playerDataCenter.setSubtitleOn(ConfigHelper.getSubtitleOn());
            playerDataCenter.setPlayingAd(ConfigHelper.getPlayingAd());
            playerDataCenter.setBuffering(ConfigHelper.getBuffering());
        } else {
            playerDataCenter.setSubtitleOn(false);
            playerDataCenter.setPlayingAd(true);
            playerDataCenter.setBuffering(false);
        }
        // The duration is kept only while buffering. Otherwise it starts at 0 until the device
        // reports one.
        if (!playerDataCenter.isBuffering()) {
            playerDataCenter.setDuration(0);
        }
        playerDataCenter.setRateCodes(Collections.EMPTY_LIST);

        playerDataCenter.setPlayUrl(PingbackManager.generateVideoSessionId(video));

        if (video != null) {
            video.setVe(playerDataCenter.getPlayUrl());
            video.setRpage(playerDataCenter.getVideoTitle());
            video.setBlock(playerDataCenter.getLiveId());
            video.setRseat(playerDataCenter.getRseat());
        }
        // Pushes from a null source, "qimoIcon" or "videoStateChange" keep the stored video list.
        // Any other source clears it, so pushNextVideo has nothing to follow until a new list
        // arrives.
        if (from != null && !"qimoIcon".equals(from) && !"videoStateChange".equals(from)) {
            DlnaLog.logWarning(TAG, "initDataCenterBeforePush clear videoList from: ", from);
            playerDataCenter.setVideoList((List<QimoVideoListItem>) null);
        }
        // On the Qimo protocol, a capable device receives the current skip head/tail setting
        // before the push.
        if (castDeviceManager.isQimoProtocol()) {
            if (castDeviceManager.isDeviceCapable()) {
                playActionDispatcher.setSkipHeadTailEnable(castDeviceManager.isSkipSettingEnabled());
            }
        }
        // Offline videos keep the resolution they were saved with, and only online videos get one
        // picked by updateVideoResolution.
        if (TextUtils.isEmpty(video.getLocalPath())) {
            updateVideoResolution(video);
        }
        playerDataCenter.setCastState(1);
        return video;
    }

    /**
     * Builds the video for an offline push from config. Without one it returns null, and pushVideo
     * then stops.
     */
    private Qimo constructQimoToDataCenter(String from) {
        Qimo video = ConfigHelper.getOfflineQimo();
        if (video == null) {
            DlnaLog.logWarning(TAG, " constructQimoToDataCenter # got  null videoData!");
            return null;
        }
        DlnaLog.logDebug(TAG, "offlineCast Path : ", video.getLocalPath(), " localRes : ", video.getResolution());
        int duration = ConfigHelper.getOfflineDuration();
        // Box devices leave the data center's duration untouched, and other devices take the
        // offline duration.
        if (DeviceUtils.isBoxType(castDeviceManager.getConnectedDevice())) {
            DlnaLog.logDebug(TAG, " constructQimoToDataCenter connect device is box");
        } else {
            playerDataCenter.setDuration(duration);
        }
        int requestTime = ConfigHelper.getOfflinePlayTime();
        offlineCacheManager.updatePlayTime(requestTime);
        // A video-next push with no channel id, or with "-1", takes the channel of the video
        // already held, or an empty string if there is none.
        if ("videoNext".equals(from)) {
            if (TextUtils.isEmpty(video.getChannel_id()) || "-1".equals(video.getChannel_id())) {
                Qimo qimoInDataCenter = playerDataCenter.getQimo();
                if (qimoInDataCenter != null) {
                    video.setChannel_id(qimoInDataCenter.getChannel_id());
                } else {
                    video.setChannel_id("");
                }
            }
        }
        video.setFromSource(playerDataCenter.getDefaultTimeout());
        DlnaLog.logError(TAG, "constructQimoToDataCenter ==> pushVideo # ", video);
        return video;
    }

    /**
     * High (trial) rates are not remembered. Other protocols store the Qimo stream, and DLNA
     * stores the stream plus the need-VIP flag of the matching option.
     */
    private void saveStreamInfoToMmkv(int currentRate) {
        if (CastDataCenter.isHighRate(currentRate)) {
            DlnaLog.logError(TAG, " saveStreamInfoToMmkv # current rate is trial rate");
            return;
        }
        if (!castDeviceManager.isDlnaProtocol()) {
            DlnaLog.logDebug(TAG, " saveStreamInfoToMmkv # current protocol is not dlna");
            DlnaUtils.setQimoStream(currentRate);
            return;
        }
        DlnaUtils.setDlnaStream(currentRate);
        DlnaLog.logDebug(TAG, " saveStreamInfoToMmkv # current rate is : ", currentRate);
        List<CastDataCenter.RateOption> rateOptions = playerDataCenter.getRateOptions();
        // An empty option list leaves the need-VIP flag from an earlier save unchanged, and so
        // does a rate missing from the list.
        if (StringUtils.isEmpty(rateOptions)) {
            DlnaLog.logWarning(TAG, " saveStreamInfoToMmkv # current rate list is empty");
            return;
        }
        for (CastDataCenter.RateOption option : rateOptions) {
            if (option.code == currentRate) {
                DlnaUtils.setDlnaStreamNeedVip(option.isEnabled());
                break;
            }
        }
    }

    /**
     * Runs after a successful push. It stores the current video's ids and channel, on DLNA also
     * the stream as text, and then remembers the rate through saveStreamInfoToMmkv.
     */
    private void saveVideoInfoToMmkv() {
        Qimo video = playerDataCenter.getQimo();
        if (video == null) {
            DlnaLog.logWarning(TAG, " saveVideoInfoToMmkv # video is null");
            return;
        }
        DlnaUtils.setAid(playerDataCenter.getQimo().album_id);
        DlnaUtils.setQpid(playerDataCenter.getQimo().tv_id);
        DlnaUtils.setC1(playerDataCenter.getQimo().getChannel_id());

        int currentRate = video.getResolution();
        if (castDeviceManager.isDlnaProtocol()) {
            DlnaLog.logWarning(TAG, " saveVideoInfoToMmkv # current protocol is dlna");
            DlnaUtils.setStream(String.valueOf(currentRate));
        }
        saveStreamInfoToMmkv(currentRate);
    }

}
