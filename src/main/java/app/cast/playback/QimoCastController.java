/*
 * Coordinates cast playback as a lazily created singleton that links the host activity's
 * lifecycle, the Qimo cast service and the event bus. Lifecycle callbacks update the shared
 * CastDataCenter flags, report used time and refresh panels. Service callbacks either push the
 * current video or stop the background helpers. A push requested before the service runs is parked
 * in pushPending and firstPushFromWhere, then replayed through onServiceConnected. Async event-bus
 * handlers react to plugin broadcasts and to cast-icon results, and the icon results switch
 * small-window casting on or off through updateCastFetchingState.
 */
package app.cast.playback;

import cast.devicelist.callbacks.PreviewSeekController;
import app.cast.control.KeyEventHandler;
import app.cast.control.TouchProcessor;
import app.cast.control.DlnaCastController;
import app.cast.control.CastCommandRouter;
import cast.pingback.UsedTimePingback;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.iqiyi.passportsdk.model.UserInfo;

import hessian.Qimo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teldetix.video.qimo.QimoPluginEventListenerAdapter;
import org.teldetix.video.qimo.eventdata.CastIconResultEvent;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.context.QyContext;
import org.velreren.video.module.client.exbean.ClientExBean;
import org.velreren.video.module.v2.ModuleManager;

import qimo.qiyi.cast.processor.CastServiceProxy;
import qimo.qiyi.cast.ui.view.CastPanelManager;
import qimo.cast.action.ObserverRegistry;
import qimo.cast.action.ConfigHelper;
import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.state.UsedTimeTracker;
import app.vip.VipPassportAdapter;
import cast.util.CountDownTimerHelper;
import cast.util.CyclicalTaskScheduler;
import cast.util.DeviceFoundChecker;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.pingback.CastPingback;
import app.event.DlnaMessageEvent;
import cast.dlan.module.event.PanelEvent;
import dlan.cast.core.event.PlayControlEvent;

public class QimoCastController {
	static final String TAG = "s";
		
	/**
	 * Set by waitQimoServiceToPush when a push arrives while the service is not running.
	 * onServiceConnected clears it once the deferred push runs, so each parked request is pushed
	 * at most once.
	 */
	private boolean pushPending = false;
	/**
	 * Sender tag for the deferred push. It is set to null right after pushVideo uses it.
	 */
	private String firstPushFromWhere = null;
	private final CyclicalTaskScheduler castFetchManager = CyclicalTaskScheduler.getInstance();	
	final CastDataCenter playerState = CastDataCenter.getInstance();
	private final CastManager deviceManager = CastManager.getInstance();	
		
	/**
	 * Installed as the router's listener in pushQimoDataIfReady and detached in release by passing
	 * null.
	 */
	private PluginEventListener pluginListener = new PluginEventListener();
	private final CastCommandRouter pluginManager = CastCommandRouter.getInstance();
	private final DlnaCastController pushController = DlnaCastController.getInstance();
	private final UsedTimePingback usedTimeReporter = UsedTimePingback.getInstance();

	/**
	 * Starts or stops small-window casting only when the local-play flag actually flips, and only
	 * while no load is pending. For example, isFetching true with local play already on changes
	 * nothing. The flag is written at the end in every case, even during a pending load, so the
	 * next call compares against the latest value.
	 */
	private void updateCastFetchingState(boolean isFetching){
		DlnaLog.logDebug(TAG, "updateCastFetchingStateFromCastIcon # isCastFetchingDmrInfo: ", isFetching);
		if(!playerState.isPendingLoad()){
			if(isFetching && !playerState.isLocalPlayOn()){
				onSmallWindowCastBegin();
			}else if(!isFetching && playerState.isLocalPlayOn()){
				onSmallWindowCastEnd();
			}
		}else{
			DlnaLog.logDebug(TAG, "updateCastFetchingStateFromCastIcon # isCastModel,Continue");
		}

		playerState.setLocalPlay(isFetching);
	}

	/**
	 * Holder idiom: the instance, and with it the foreground receiver registration in the
	 * constructor, is created on the first getInstance call. Class initialization makes this
	 * creation happen once and be thread-safe.
	 */
	private static final class InstanceHolder {
		private static final QimoCastController instance = new QimoCastController();
	}

	public static QimoCastController getInstance(){
		return InstanceHolder.instance;
	}

	/**
	 * Field initializers run in textual order before the constructor body, so timerCallback must
	 * stay above timer. Otherwise timer would be built with a null listener. The timer ticks every
	 * 1000 ms with a count of 5 and is restarted by onShowTransitioning.
	 */
	private final CountDownTimerHelper.CountDownListener timerCallback = new CountDownCallback(this);
	private final CountDownTimerHelper timer = new CountDownTimerHelper(timerCallback, 1000L, 5);


	/**
	 * Called from onDevicesChanged, and only while a load is pending. With no connected device it
	 * writes a fixed video state; otherwise it asks the push controller to refresh the video.
	 */
	private void handleDeviceChanged() {
		if (deviceManager.getConnectedDevice() == null) {//设备为空时重置播放状态
			playerState.setVideoState(100);
			DlnaLog.logDebug(TAG, "device changed and get connected devices null");
		} else {
			pushController.updateVideo();
			DlnaLog.logDebug(TAG, "device is changed!!");
		}
	}


	/**
	 * Registration errors are caught and printed, so building the singleton never fails because of
	 * them. The receiver is handed this controller.
	 */
	private void registerForegroundReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.velreren.video.action.ENTER_FOREGROUND");
		try {
			QyContext.getAppContext().registerReceiver(new EnterForegroundReceiver(this), intentFilter);
		} catch (Exception e) {
			ExceptionUtils.printStackTrace(e);
		}
	}
	private QimoCastController() {
		registerForegroundReceiver();
	}

	/**
	 * Tears down the panels, the push controller and preview seek, then resets the cast flags.
	 * Detaching the plugin listener means earphone callbacks stop until pushQimoDataIfReady
	 * installs it again.
	 */
	private void release() {
		DlnaLog.logError(TAG, " release # ");
		CastPanelManager.getInstance().release();
		pushController.release();
		playerState.setCastModel(false);
		playerState.setPendingLoad(false);
		playerState.setPushSource("");
		playerState.setAdOn(false);
		pluginManager.setPluginListenerAdapter(null);
		PreviewSeekController.getInstance().release();
	}

	private void clearCacheTasks() {
		DeviceFoundChecker.getInstance().resetRetryCount();
	}
	
	/**
	 * When push is not blocked and a push is parked, the parked push runs instead of the rate and
	 * device refresh. In every other case a pending VIP rate change is applied only if a device is
	 * connected, followed by onDevicesChanged. While push is blocked, pushPending is left
	 * untouched, so the parked push waits for a later call.
	 */
	private void onServiceConnected() {		
		if (playerState.isPushBlocked()) {
			if (pushController.isRateChangePending()) {
				DlnaLog.logDebug(TAG, " updateUiAndData # needCheckVIPPurchase ");
				if(deviceManager.getConnectedDevice() != null){
					pushController.applyVipPrivilegeRate();
				}else{
					DlnaLog.logDebug(TAG, " updateUiAndData # device is null");
				}
			}
			onDevicesChanged();
		} else {	
			if(pushPending){ //如果启动后需要push，收到服务启动成功回调后再push消息
				DlnaLog.logDebug(TAG, " onServiceConnectSucc # continue push");

				// Cleared before pushing so onQimoServiceConnected, which checks this flag, does
				// not replay the same push.
				pushPending = false;
				pushController.pushVideo(null, firstPushFromWhere);
				firstPushFromWhere = null;
			}else{
				if (pushController.isRateChangePending()) {
					DlnaLog.logDebug(TAG, " updateUiAndData # needCheckVIPPurchase ");
					if(deviceManager.getConnectedDevice() != null){
						pushController.applyVipPrivilegeRate();
					}else{
						DlnaLog.logDebug(TAG, " updateUiAndData # device is null");
					}
				}
				onDevicesChanged();
			}
		}
	}

	/**
	 * Marks the stream as live, posts DlnaMessageEvent 11 and restarts the countdown from its full
	 * count.
	 */
	public void onShowTransitioning() {
		DlnaLog.logDebug(TAG, " doOnShowTransitioningLogic");
		playerState.setLive(true);

		MessageEventBusManager
				.getInstance()
				.post(new DlnaMessageEvent(11));

		timer.restart();
	}

	public void onActivityDestroy() {
		release();
		DlnaLog.logError(TAG, " onActivityDestroy # ");
	}

	/**
	 * The play record is saved when a duration is known or the device is not a box type. So a box
	 * device with zero duration is skipped. The used-time state is 2 while playing and 0
	 * otherwise; resume uses 1 in place of 2.
	 */
	public void onActivityPause() {
		if (playerState.getDuration() > 0 || !DeviceUtils.isBoxType(deviceManager.getConnectedDevice())) {
			DlnaLog.logDebug(TAG, " onActivityPause # upload qimo rc");
			pushController.saveCastPlayRecord();
		} else {
			DlnaLog.logDebug(TAG, " onActivityPause # not upload qimo rc");
		}

		DlnaLog.logDebug(TAG, " UsedTimePingback onActivityPause");
		if (playerState.isVideoPlaying()) {
			usedTimeReporter.updateUsedStateAndRestartTimer(2);
		} else {
			usedTimeReporter.updateUsedStateAndRestartTimer(0);
		}

		// Pause clears the push source and sets the ad flag; onActivityResume sets the flag back
		// to false.
		playerState.setPushSource("");
		playerState.setAdOn(true);
	}

	public void onActivityResume() {
		DlnaLog.logDebug(TAG, " onActivityResume # ");

		DlnaLog.logDebug(TAG, " UsedTimePingback onActivityResume");
		if (playerState.isVideoPlaying()) {
			usedTimeReporter.updateUsedStateAndRestartTimer(1);
		} else {
			usedTimeReporter.updateUsedStateAndRestartTimer(0);
		}
		// Reuses the service-connected path, so a parked push or a pending rate change is also
		// handled when the activity returns to the foreground.
		onServiceConnected();

		CastPanelManager.getInstance().pausePanels();

		playerState.setAdOn(false);
	}

	/**
	 * When the in-casting flag is set, start only clears that flag and the ad-playing flag, then
	 * returns early. The delayed job and the re-push are skipped in that case.
	 */
	public void onActivityStart() {
		DlnaLog.logDebug(TAG, " onActivityStart");
		clearCacheTasks();
		if (playerState.isInCasting()) {
			DlnaLog.logDebug(TAG, " onActivityStart quitFromLockScreen");
			playerState.setInCasting(false);
			playerState.setAdPlaying(false);
			return;
		}
		// Posts a DelayedRunnable job with type 502 and no delay.
		JobManagerUtils.post(new DelayedRunnable(this), 502, 0L, "", "onActivityStart");

		// If the ad-playing flag is still set, the stored Qimo is re-pushed with from-source 70
		// and the flag is cleared. A null Qimo only clears the flag.
		if (playerState.isAdPlaying()) {
			DlnaLog.logDebug(TAG, " onActivityStart screenLock");
			Qimo tvInfo = playerState.getQimo();
			if (tvInfo != null) {
				tvInfo.setFromSource(70);
				ObserverRegistry.push(tvInfo);
			}
			playerState.setAdPlaying(false);
		}
	}

	public void onActivityStopped(){
		DlnaLog.logDebug(TAG, "PlayerDlanController onActivityStopped #");
		CastPanelManager.getInstance().resumePanels();
	}
	/**
	 * A panel refresh is posted only when the device list is showing, while DlnaMessageEvent 1 is
	 * always posted. For the game-live plugin on a dongle, the duration is replaced by the
	 * configured value. Device-change handling runs only while a load is pending.
	 */
	public void onDevicesChanged() {
		// first update ui, then update data
		if (CastPanelManager.getInstance().isDevicesListPanelShowing()) {
			DlnaLog.logDebug(TAG, " onDevicesChanged devicePanel is show");
			MessageEventBusManager.getInstance().post(new PanelEvent(6));
		} else {
			DlnaLog.logDebug(TAG, " onDevicesChanged devicePanel is not show");
		}

		MessageEventBusManager.getInstance().post(new DlnaMessageEvent(1));

		if (playerState.isGameLivePlugin() && DeviceUtils.isDongleType(deviceManager.getConnectedDevice())) {
			playerState.setDuration(ConfigHelper.getConfiguredDuration());
		}

		if (playerState.isPendingLoad()) {
			handleDeviceChanged();
		}
	}	

	/**
	 * Stops the fetch scheduler and the key and touch helpers. CastDataCenter flags are left
	 * unchanged.
	 */
	public void onDisconnectService() {
		DlnaLog.logDebug(TAG, " onDisConnectService #");

		castFetchManager.stopAndRelease();
		
		//清理音量调节标志
		KeyEventHandler.getInstance().stopAndRelease();

		//清理滑动seek标志
		TouchProcessor.getInstance().stopAndRelease();
	}

	/**
	 * The ready-check push runs on every connect, but the parked push is replayed only when
	 * pushPending is set.
	 */
	public void onQimoServiceConnected() {
		DlnaLog.logError(TAG, " onQimoServiceConnected # ");
		pushQimoDataIfReady();
		if (pushPending) {
			onServiceConnected();
		}
	}

	public void onQimoServiceDisconnected() {
		DlnaLog.logError(TAG, " onQimoServiceDisconnected # ");
		onDisconnectService();
	}

	/**
	 * The listener is installed before the checks, so it is in place even when nothing is pushed.
	 * A push happens when not in local mode with push-assistant on, or for a gold VIP with a login
	 * response and the extend config enabled. With no device, PlayControlEvent(1, true) is posted
	 * instead; a null Qimo pushes nothing.
	 */
	public void pushQimoDataIfReady() {
		pluginManager.setPluginListenerAdapter(pluginListener);

		UserInfo userInfo = VipPassportAdapter.getInstance().getUserInfo();
		boolean isExtend = ConfigHelper.isExtendEnabled();

		if ((!playerState.isLocalMode() && playerState.isPushAssistant())
				|| (VipPassportAdapter.getInstance().isGoldVip() && userInfo.getLoginResponse() != null && isExtend)) {
			DlnaLog.logDebug(TAG, " onServiceConnectSucc # is now prepare pushing");
			if (deviceManager.getConnectedDevice() == null) {
				MessageEventBusManager.getInstance().post(new PlayControlEvent(1, true));
			} else {
				Qimo mQimo = playerState.getQimo();
				if (mQimo != null) {
					DlnaLog.logDebug(
							TAG,
							" onServiceConnectSucc Qimo data :  aid = " + mQimo.getAlbum_id() + " tvid = " + mQimo.getTv_id()
									+ " videoName = " + mQimo.getVideoName() + " boss =" + mQimo.getBoss());
					pushController.pushVideo(mQimo, (String) null);
				}
			}
		}
	}

	/**
	 * Runs on an event-bus background thread. Type 1 refreshes the protocol and the devices. Types
	 * 2 and 3 act only during a pending load: 2 refreshes the video, and 3 sets auto-play from the
	 * content. Boolean.parseBoolean yields true only for "true" in any case, and false for null.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onUserEvent(QimoBroadcastData eventData){
		if(eventData == null){
			DlnaLog.logWarning(TAG, "onUserEvent # QimoBroadcastData # eventData is null!");
			return;
		}

		final int actionType = eventData.getType();
		final boolean isVIP = Boolean.parseBoolean(eventData.getContent());
		DlnaLog.logInfo(TAG, "receive broadcast event from Qimo plugin, actionType = ", String.valueOf(actionType));
		if (actionType == 2 && playerState.isPendingLoad()) {
			pushController.updateVideo();
		} else if (actionType == 1) {
			deviceManager.updateCurrentProtocol();
			onDevicesChanged();
			DlnaLog.logDebug(TAG, "send device changed msg ", System.currentTimeMillis(), "");
		} else if (actionType == 3 && playerState.isPendingLoad()) {
			playerState.setAutoPlay(isVIP);
		}
	}

	/**
	 * Starts the periodic fetch scheduler. onSmallWindowCastEnd or onDisconnectService stops it.
	 */
	public void onSmallWindowCastBegin() {
		DlnaLog.logDebug(TAG, "onSmallWindowCastBegin #");
		UsedTimeTracker.getInstance().updateFirstUseTime(-System.currentTimeMillis());
		castFetchManager.start();
	}
	public void onSmallWindowCastEnd() {
		DlnaLog.logDebug(TAG, "onSmallWindowCastEnd #");
		usedTimeReporter.stopUpdateUsedTime();
		castFetchManager.stopAndRelease();
	}
	public void registerBroadcastEventReceiver() {
		DlnaLog.logDebug(TAG, "registerBroadcastEventRecevier # ");
		ModuleManager.registerEventSubscriber(this);
	}

	/**
	 * If the service is already running, it is treated as connected at once; otherwise only a bind
	 * request is sent.
	 */
	public void startQimoService() {
		DlnaLog.logWarning(TAG, " startQimoService #");
		if (deviceManager.isQimoServiceRunning()) {
			DlnaLog.logWarning(TAG, " startQimoService # already running");
			onQimoServiceConnected();
		} else {
			bindQimoService();
			DlnaLog.logError(TAG, " startQimoService QimoService is not running and go to bind ");
		}
	}

	public void unregisterBroadcastEventReceiver() {
		DlnaLog.logDebug(TAG, "unregisterBroadcastEventRecevier # ");
		ModuleManager.unregisterEventSubscriber(this);
	}
	public void releaseResources() {
		CastPingback.sendAppStartUsedTimePingback();
	}

	/**
	 * Only the latest sender is kept, so a second call before connection overwrites the first.
	 */
	private void waitQimoServiceToPush(String fromWhere) {
		DlnaLog.logDebug(TAG, " waitQimoServiceToPush mFirstPushFromWhere = ", fromWhere);
		pushPending = true;
		firstPushFromWhere = fromWhere;
	}			
		

	/**
	 * Pushes at once if the service runs. Otherwise the push is parked before binding, and
	 * onServiceConnected replays it later.
	 */
	public void pushToQimo(String pushSender) {

		DlnaLog.logError(TAG, " fromWhere : ", pushSender);

		if (deviceManager.isQimoServiceRunning()) {
			pushController.pushVideo(null, pushSender);
		} else{
			waitQimoServiceToPush(pushSender);
			bindQimoService();
		}
	}
	/**
	 * Posts DlnaMessageEvent 13 with the flag as a string, and only while the main panel is
	 * showing.
	 */
	public void updateEpisodeState(boolean isEpisode) {
		if (CastPanelManager.getInstance().isMainPanelShowing()) {
			MessageEventBusManager.getInstance()
					.post(new DlnaMessageEvent(13,
							String.valueOf(isEpisode)));
		} else {
			DlnaLog.logDebug(TAG,
					" updateEpisodeState main panel is not show ");
		}
	}

	/**
	 * The state argument is only logged. Work happens only during a pending load with a stored
	 * Qimo. On the Qimo protocol the list is pushed once, while no push list exists yet. DLNA
	 * updates the list without pushing, and any other protocol does nothing.
	 */
	public void onDataEvent(int state) {
		DlnaLog.logDebug(TAG, " onDataEvent event is : ", state);
		boolean isPendingLoad = playerState.isPendingLoad();
		if (isPendingLoad) {
			Qimo mQimo = playerState.getQimo();
			if (mQimo == null) {
				DlnaLog.logWarning(TAG, " onDataEvent video is null");
				return;
			}

			if (deviceManager.isQimoProtocol()) {
				if (!playerState.isHavePushList()) {
					DlnaLog.logDebug(TAG, " onDataEvent isHavePushList is false ");
					pushController.pushVideoListFrom(mQimo, "event");
				}
			} else if (deviceManager.isDlnaProtocol()) {
				// DLNA协议不需要重新push消息，更新dataList
				pushController.updateVideoListForCast(mQimo);
			}

		}
	}
	
	/**
	 * Binding is requested by sending a ClientExBean with action 215 to the client module.
	 */
	public void bindQimoService() {
		DlnaLog.logError(TAG, " Qimo service bind bindQimoService ");

		ClientExBean bean = new ClientExBean(215);
		org.velreren.video.module.icommunication.ModuleManager.getInstance().getClientModule().sendDataToModule(bean);
	}

	/**
	 * An empty caller package or "player" always turns casting off. Otherwise state 0 turns it
	 * off, states 1 and 2 turn it on, and other states are only logged.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onUserEvent(CastIconResultEvent eventData){
		if(eventData == null){
			DlnaLog.logWarning(TAG, "onUserEvent # CastIconResultEvent # eventData is null!");
			return;
		}

		String callerPackageName = eventData.getCallerPackageName();
		if (TextUtils.isEmpty(callerPackageName) || TextUtils.equals("player", callerPackageName)){
			DlnaLog.logInfo(TAG, "onUserEvent # CastIconResultEvent # callerPackageName:", callerPackageName , ",setDlnaInUse(false)");
			updateCastFetchingState(false);
			return;
		}

		int castIconState = eventData.getIconState();
		DlnaLog.logInfo(TAG, "onUserEvent # CastIconResultEvent # callerPackageName:", callerPackageName, ",castIconState: ", String.valueOf(castIconState));

		switch (castIconState){
			case 0: {
				DlnaLog.logDebug(TAG, "onUserEvent # CastIconResultEvent # setDlnaInUse(false)");
				updateCastFetchingState(false);
			}
			break;
			// Case 1 falls through, so 1 and 2 share the same handling, including the earphone
			// focus request.
			case 1:
			case 2: {
				DlnaLog.logDebug(TAG, "onUserEvent # CastIconResultEvent # setDlnaInUse(true)");
				updateCastFetchingState(true);
				//如果为耳机则请求音频焦点
				if (DeviceUtils.isEarphone(deviceManager.getConnectedDevice())) {
					CastServiceProxy.getInstance().earphoneRequestFocus();
				}
			}
			break;
			default:{
				DlnaLog.logDebug(TAG, "onUserEvent # CastIconResultEvent # unknow State:", String.valueOf(castIconState));
			}
			break;
		}
	}

	/*
	 *  音量调节
	 */
	public void onKeyVolumeChange(boolean isUp) {
		DlnaLog.logDebug(TAG, "onKeyVolumeChange change isUp = ", isUp);

		boolean isOK = playerState.isLocalMode() && playerState.isPendingLoad();
		if (isOK) {
			if (isUp) {				
				pushController.volumeUp(new VolumeUpResultListener(this));
			} else {
				pushController.volumeDown(new VolumeDownResultListener(this));
			}
		} else {
			DlnaLog.logWarning(TAG, "onKeyVolumeChange error ");
		}
	}

	/**
	 * An inner class, so it uses the outer pushController. It stores the earphone state as the
	 * need-repush flag, then starts or stops the cast service to match.
	 */
	private class PluginEventListener implements QimoPluginEventListenerAdapter {
		@Override
		public void onEarphoneStateChange(boolean bConnected) {
			DlnaLog.logDebug(TAG, "MyPluginEventListener # onEarphoneStateChange : ", bConnected);
			CastDataCenter.getInstance().setNeedRePush(bConnected);
			if (bConnected) { //耳机接入
				pushController.startCastService();
			} else {//耳机断开
				pushController.stopCastService();
			}
		}
	}
}
