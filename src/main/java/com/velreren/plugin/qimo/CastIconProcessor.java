/*
 * Connects cast-icon requests on the module event bus to the QimoService state. Once
 * registerBroadcastEventRecevier subscribes the singleton, a CastIconInfoEvent with action 101
 * gets a CastIconResultEvent carrying the icon state. Action 102 posts a CastIconLaunchEvent and a
 * click pingback. The service reference comes from setQimoService and may be null, so each path
 * checks it or falls back to state 0. Outgoing events take their caller package from the shared
 * CastDataCenter, which the CallerClientData handler overwrites.
 */
package com.velreren.plugin.qimo;

import app.cast.CastDataCenter;
import cast.pingback.PingbackManager;
import cast.util.DlnaLog;

import android.text.TextUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.eventdata.CallerClientData;
import org.teldetix.video.qimo.eventdata.CastIconInfoEvent;
import org.teldetix.video.qimo.eventdata.CastIconLaunchEvent;
import org.teldetix.video.qimo.eventdata.CastIconResultEvent;
import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;
import org.velreren.video.module.v2.ModuleManager;

public class CastIconProcessor {

    private static final String TAG = "CastIconProcessor";

    /**
     * Action ids matched against CastIconInfoEvent.getActionId; any other value is only logged.
     */
    private static final int ACTION_ID_CONNECT_STATE = 101;
    private static final int ACTION_ID_CLICK = 102;

    /**
     * Null until setQimoService is called; the handlers treat null as "no service" and do not
     * fail.
     */
    private QimoService mQimoService;
    private final CastDataCenter mCastDataCenter = CastDataCenter.getInstance();

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization guarantees a single instance.
     */
    private static final class SINGLEHOLDER {
        private static final CastIconProcessor INSTANCE = new CastIconProcessor();
    }

    // 发送 CastIconLaunchEvent 之前，检查事件发送条件
    private void checkSendCastIconLaunchEvent() {
        // The launch event needs both a caller package and the video description; if either check
        // fails, the event is dropped with only a debug log.
        String callerPackageName = mCastDataCenter.getCallerPackage();
        QimoVideoDesc videoOfDevices = QimoService.getVideoOfDevices();

        if(TextUtils.isEmpty(callerPackageName)) {
            DlnaLog.logDebug(TAG, "checkSendCastIconLaunchEvent # callerPackageName is empty, ignore!");
            return;
        }

        // Returns early when no service is set or when isVideoInit reports true for the current
        // video; only otherwise is the launch event built.
        if(mQimoService == null || mQimoService.isVideoInit(videoOfDevices)) {
            DlnaLog.logDebug(TAG, "checkSendCastIconLaunchEvent # caller:", callerPackageName, ", invalid videoData, ignore!");
            return;
        }

        CastIconLaunchEvent event = new CastIconLaunchEvent(callerPackageName, videoOfDevices);

        ModuleManager.postGlobalEvent(event);
    }


    public static CastIconProcessor getInstance() {
        return SINGLEHOLDER.INSTANCE;
    }

    /**
     * Under greenrobot's ASYNC mode this runs on a background thread separate from both the
     * posting thread and the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUserEvent(CastIconInfoEvent eventData){
        if(eventData == null) {
            DlnaLog.logWarning(TAG, "onUserEvent # CastIconInfoEvent # eventData is null!");
            return;
        }

        int actionId = eventData.getActionId();
        String senderPackageName = eventData.getCallerPackageName();

        DlnaLog.logDebug(TAG, "receive CastIconInfoEvent, actionId:", actionId, ",senderPackageName:", senderPackageName);

        switch (actionId) {
        case ACTION_ID_CONNECT_STATE:
            // Without a service the reply still goes out, reporting state 0, the one case that
            // needs no title.
            if(mQimoService == null) {
                DlnaLog.logWarning(TAG, "onUserEvent # CastIconInfoEvent # mQimoService is null!");
                sendCastIconResultEvent(0);
            } else {
                final int currentState = mQimoService.getCastIconState();
                sendCastIconResultEvent(currentState);
            }
            break;
        case ACTION_ID_CLICK:
            DlnaLog.logDebug(TAG, "receive CastIconClickEvent, send CastIconLaunchEvent");
            checkSendCastIconLaunchEvent();
            // The pingback is sent whether or not checkSendCastIconLaunchEvent actually posted the
            // launch event.
            sendCastIconClickedPingback(senderPackageName);
            break;
        default:
            DlnaLog.logDebug(TAG, "got CastIconInfoEvent, With Invalid actionId:", actionId);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUserEvent(CallerClientData eventData){
        if(eventData == null) {
            DlnaLog.logWarning(TAG, "onUserEvent # CallerClientData # eventData is null!");
            return;
        }

        DlnaLog.logWarning(TAG, "onUserEvent # CallerClientData # setCallerPackageName");
        // Whatever the event holds, the stored caller package becomes the fixed string "player",
        // which later result and launch events carry.
        mCastDataCenter.setCallerPackage("player");
    }

    public void registerBroadcastEventRecevier() {
        DlnaLog.logDebug(TAG, "registerBroadcastEventRecevier # ");
        ModuleManager.registerEventSubscriber(this);
    }

    public void sendCastIconClickedPingback(final String cubeBlock) {
        PingbackManager.sendPingbackWithType(PingbackManager.PingbackType.CAST_ALT, 20, null, "cast_control", "cast_control_show", "cast_control_click", null);
    }

    /**
     * Maps an icon state to a result event. State 0 gives an event without a title. States 1 and 2
     * add the current video title read from mQimoService, so a service must be set for them. Any
     * other value posts nothing. Example: state 2 with title T posts CastIconResultEvent(caller,
     * 2, T).
     */
    public void sendCastIconResultEvent(int currentState) {
        CastIconResultEvent resultEvent = null;
        switch (currentState) {
        case 0:
            DlnaLog.logDebug(TAG, "sendCastIconResultEvent # iconState:", currentState);
            resultEvent = new CastIconResultEvent(mCastDataCenter.getCallerPackage(), currentState);
            break;
        case 1:
        case 2:
            final String title = mQimoService.getCurrentVideoTitle();
            DlnaLog.logDebug(TAG, "sendCastIconResultEvent # title:", title, ",iconState:", currentState);
            resultEvent = new CastIconResultEvent(mCastDataCenter.getCallerPackage(), currentState, title);
            break;
        default:
            DlnaLog.logDebug(TAG, "sendCastIconResultEvent # unknow iconState:", currentState, " ignore!");
            break;
        }

        if(resultEvent != null)
            ModuleManager.postGlobalEvent(resultEvent);
    }

    public void setQimoService(QimoService service) {
        mQimoService = service;
    }

    public void unregisterBroadcastEventRecevier() {
        DlnaLog.logDebug(TAG, "unregisterBroadcastEventRecevier # ");
        ModuleManager.unregisterEventSubscriber(this);
    }

    private CastIconProcessor() {
    }

}
