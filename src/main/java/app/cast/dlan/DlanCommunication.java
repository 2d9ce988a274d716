/*
 * Routes numeric action codes from other modules into the cast layer: getDataFromModule answers
 * queries from shared singletons holding Qimo and device state, while sendDataToModule applies
 * commands that update that state or forward to controllers. Event-bus messages arrive on the main
 * thread through handleDlanModuleEvent once registerEventBus has been called, and action 100
 * stores the activity and rate code that later queries and the push animation read. A push request
 * (513) either calls pushToQimo at once or first plays a circular reveal on the UI thread, whose
 * end handler performs the same push. One shared instance is reached through getInstance.
 */
package app.cast.dlan;

import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import cast.volume.VolumeController;
import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.playback.QimoCastController;
import app.cast.control.DlnaCastController;
import app.cast.control.CastCommandRouter;
import cast.pingback.CastPingback;
import cast.pingback.UsedTimePingback;
import app.event.DlnaMessageEvent;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.animation.layer.animation.builder.CircularRevealBuilder;
import com.velreren.animation.layer.model.Animation;

import hessian.Qimo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teldetix.video.qimo.businessdata.CastPluginExBean;
import org.teldetix.video.qimo.eventdata.DlanModuleEvent;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;

import qimo.qiyi.cast.processor.CastServiceProxy;
import qimo.qiyi.cast.ui.view.CastPanelManager;

/**
 * Module communication entry of the dlan module.
 */
public class DlanCommunication extends BaseCommunication<CastPluginExBean> {

    private final static String TAG                    = "d";

    // 维护一套 Qimo 状态
    private final CastDataCenter       qimoState      = CastDataCenter.getInstance();

    // 维护一套 Dlna 状态
    private final CastManager       dlanState      = CastManager.getInstance();

    /**
     * Package-private so ActionBridge can push through it after the animation ends; it also
     * receives the lifecycle and service-connection calls routed below.
     */
    final QimoCastController castController = QimoCastController.getInstance();

    private final DlnaCastController   dlanManager    = DlnaCastController.getInstance();

    /**
     * Holds the used-time pingback instance; action 543 restarts its timer with a used state and
     * action 1546 finishes it.
     */
    private final UsedTimePingback     animationController     = UsedTimePingback.getInstance();

    /**
     * Must be called before handleDlanModuleEvent can receive events; unregisterEventBus stops
     * delivery.
     */
    public void registerEventBus() {
        DlnaLog.logDebug(TAG, "registerEventBusManager # ");
        MessageEventBusManager.getInstance().register(this);
    }

    public void unregisterEventBus() {
        DlnaLog.logDebug(TAG, "unregisterEventBusManager # ");
        MessageEventBusManager.getInstance().unregister(this);
    }

    /**
     * Runs on the main thread and acts only on action 100; other ids are logged and ignored. The
     * protocol is refreshed even when no activity is given, but panel setup, stored state and
     * lifecycle calls need a non-null activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDlanModuleEvent(DlanModuleEvent event) {
        if (event == null) {
            DlnaLog.logWarning(TAG, " handleDlanModuleEvent # event null!");
            return;
        }


        int actionId = event.getActionId();
        // The event's hash code serves as the rate code, passed to the panel and kept for query
        // 527.
        int rateCode = event.getHashCode();
        DlnaLog.logDebug(TAG, " handleDlanModuleEvent # action Id is : ", actionId);

        if (actionId == 100) {
            DlnaLog.logDebug(TAG, " ACTINO_INIT_DLAN_PLAYCONTROLLER");
            dlanState.updateCurrentProtocol();

            Activity activity = event.getActivity() ;
            if (activity != null) {

                View portraitAnchorView = event.getPortraitAnChorView();
                View landAnchorView = event.getLandAnChorView();
                // 初始化 Panel Manager
                CastPanelManager.getInstance().initPanel(activity, rateCode, portraitAnchorView, landAnchorView);

                // startPushAnimation reads this activity back; while none is stored it returns
                // false and the push happens without animation.
                qimoState.setActivity(activity);
                qimoState.setLastRateCode(rateCode);

                // Calls start before resume, the same order an activity lifecycle uses.
                castController.onActivityStart();
                DlnaLog.logError(TAG , " onActivityStart # ");
                castController.onActivityResume();
            }
        }
    }

    /**
     * The holder class is loaded, and the instance built, on the first call, which class
     * initialization makes thread-safe.
     */
    public static DlanCommunication getInstance() {
        return Holder.INSTANCE;
    }

    private DlanCommunication() {
    }

    private static class Holder {
        public static DlanCommunication INSTANCE = new DlanCommunication();
    }

    /**
     * The cast to V is unchecked, so callers must assign to the type the matching branch returns,
     * such as Boolean for 524 or String for 504, or a ClassCastException is thrown at the call
     * site. A null bean or an unknown action gives null.
     */
    @Override
    public <V> V getDataFromModule(CastPluginExBean bean) {
        return  (V) resolveData(bean) ;
    }

    /**
     * Checks action ids one by one and returns from the first match; ids not listed fall through
     * to null.
     */
    private Object resolveData(CastPluginExBean bean) {
        if (!isValidBean(bean)) {
            return null ;
        }

        int actionId = bean.getAction();
        DlnaLog.logDebug(TAG, " getDataFromModule actionId: ", actionId);

        // Action 101 reports false whatever the state.
        if (actionId == 101) {
            return false;
        }

        if (actionId == 507) {
            return dlanManager.handleBackPressed();
        }

        if (actionId == 524) {
            return qimoState.isCastingLocal();
        }

        if (actionId == 531) {
            return qimoState.getCastState();
        }

        // is Qimo Playing
        if (actionId == 1533) {
            // True only while casting locally over the Qimo protocol with video state 1 or 2; for
            // example state 2 with both flags true gives true, while state 0 gives false.
            boolean isQimoPlaying = qimoState.isCastingLocal()
                            && dlanState.isQimoProtocol()
                            && (qimoState.getVideoState() == 1
                            || qimoState.getVideoState() == 2);
            return isQimoPlaying;
        }

        if (actionId == 515) {
            return dlanState.hasDevices();
        }

        // Answers 0 as an Integer whatever the state.
        if (actionId == 516) {
            return 0;
        }

        if (actionId == 518) {
            boolean isConnectedVipDevice = dlanState.hasVipDevice();
            return isConnectedVipDevice;
        }

        if (actionId == 527) {
            return qimoState.getLastRateCode();
        }

        if (actionId == 541) {
            return dlanState.isVideoOfCurrentDeviceValid();
        }

        if (actionId == 537) {
            return dlanManager.onSmallWindowClicked();
        }

        if (actionId == 500) {
            return qimoState.isPendingLoad();
        }

        if (actionId == 502) {
            return qimoState.isCastModel();
        }

        // The view id is returned as its decimal string, so 3 becomes "3".
        if (actionId == 547) {
            return String.valueOf(qimoState.getViewId());
        }

        if (actionId == 546) {
            return qimoState.toViewsJson();
        }

        // Actions 504, 503 and 501 read tv id, album id and ctype from the current Qimo, giving an
        // empty string when no Qimo is set.
        if (actionId == 504) {
            Qimo mQimo = qimoState.getQimo();
            String tvid = "" ;
            if (mQimo != null) {
                tvid = mQimo.getTv_id();
            }
            return tvid;
        }

        if (actionId == 503) {
            Qimo mQimo = qimoState.getQimo();
            String albumid = "";
            if (mQimo != null) {
                albumid = mQimo.getAlbum_id();
            }
            return albumid;
        }

        if (actionId == 501) {
            Qimo mQimo = qimoState.getQimo();
            String cType = "";
            if (mQimo != null) {
                cType = mQimo.getCtype();
            }
            return cType;
        }

        if (actionId == 1543) {
            return qimoState.getQimo();
        }

        // Finishes the used-time pingback; no later branch matches 1546, so the call then returns
        // null.
        if (actionId == 1546) {
            animationController.finish();
        }

        if (actionId == 545) {
            return DlnaUtils.shouldCheckSmallWindowExist();
        }

        if ( actionId == 521) {
            return DeviceUtils.isDongleType(dlanState.getConnectedDevice());
        }

        if (actionId == 522) {
            return dlanState.hasLeboDevice();
        }
        return null;

    }

    /**
     * Each action id matches at most one branch, so the ifs act as a switch, and a return inside a
     * branch ends the whole call. The callback is used only by action 548.
     */
    @Override
    public <V> void sendDataToModule(CastPluginExBean bean, Callback<V> callback) {
        if (!isValidBean(bean)) {
            return;
        }

        Bundle bundle = bean.getBundle();
        int   actionId = bean.getAction();
        DlnaLog.logDebug(TAG, " sendDataToModule actionId: ", actionId);

        if (actionId == 538) {
            dlanManager.subscribeEvents();
        }

        if (actionId == 107) {

            if (bundle != null) {
                // Values are read with bundle.get and cast, so a value of another type throws
                // ClassCastException; missing keys pass null to the setters.
                String mTvYear = (String) bundle.get("mTvYear");
                Integer mVideoOrder= (Integer) bundle.get("mVideoOrder");
                String mNextTvId = (String) bundle.get("mNextTvId");
                qimoState.setDeviceId(mTvYear);
                qimoState.setMediaCount(mVideoOrder);
                qimoState.setCastVersion(mNextTvId);
            }

        }

        if (actionId == 106) {
            if (bundle != null) {
                // A missing or null event is skipped rather than unboxed.
                Integer eEvent = (Integer) bundle.get("eEvent");
                if(eEvent!=null)
                    castController.onDataEvent(eEvent);
            }
        }

        if (actionId == 513) {
            // push content to Qimo
            qimoState.setCallerPackage(bean.getCallerPackageName());

            // The caller package is recorded before this check, so it is kept even when the bundle
            // is missing.
            if (bundle == null) {
                return;
            }

            // Defaults are "video" for fromWhere, which keeps the animation path open, an empty
            // position, and 0 for status bar height and live type.
            String fromWhere      = bundle.getString("fromWhere", "video");
            String qimoPosition   = bundle.getString("qimoPosition", "");
            int    statusBarHeightPx  = bundle.getInt("statusBarHeightPx", 0);
            int    liveVideoType   = bundle.getInt("liveVideoType", 0);

            qimoState.setVideoTitle(bundle.getString("s2", ""));
            qimoState.setLiveId(bundle.getString("s3", ""));
            qimoState.setSubtitleLang(bundle.getString("s4", ""));

            DlnaLog.logDebug(TAG, " qimoPosition is : ", qimoPosition, " fromWhere is : ",
                    fromWhere, ",statusBarHeightPx:", statusBarHeightPx);

            // Only a non-empty position replaces the stored one, so an empty value keeps the
            // previous "x#y" position that startPushAnimation reads back through getDeviceName.
            if (!TextUtils.isEmpty(qimoPosition)) {
                qimoState.setDeviceName(qimoPosition);
            }

            qimoState.setStatusBarHeight(statusBarHeightPx);
            qimoState.setPlayMode(liveVideoType);

            boolean isShouldStartPush = false;
            if (!TextUtils.isEmpty(fromWhere)) {
                // 播放器触发推送到电视的时候，需要判断是否需要播放动画
                boolean isFromVideo = fromWhere.equals("video") || fromWhere.equals("adMask");
                // The animation is skipped when the devices panel should show or the connected
                // device is a VIP one.
                boolean isDlanOrBlueTooth = dlanManager.isShouldShowDevicesPanel() || dlanState.isConnectedDeviceVip();
                // For example fromWhere "adMask" with neither condition tries the animation; if it
                // starts, the push is left to ActionBridge at animation end and this call returns
                // here.
                if (isFromVideo && !isDlanOrBlueTooth) {
                    isShouldStartPush = startPushAnimation(fromWhere);
                    if (isShouldStartPush) {
                        DlnaLog.logDebug(TAG, " checkPushDlan startPushAnimation");
                        return;
                    }
                }
            }

            // Reached when no animation was started: fromWhere is not video or adMask, the panel
            // or VIP condition held, or startPushAnimation returned false.
            castController.pushToQimo(fromWhere);
        }

        // Exits Qimo play first, then stops it.
        if (actionId == 514) {
            dlanManager.onExitQimoPlay();
            dlanManager.onQimoStop();
        }

        if (actionId == 505) {

            if (bundle != null) {
                String  liveState           = bundle.getString("liveState");
                //获取直播时的pop值
                String  popularity           = bundle.getString("popularity");
                qimoState.setAvatarLiveId(liveState);
                qimoState.setAlbumId(popularity);
                // Posts event 21 with an empty payload only after both values are stored.
                MessageEventBusManager.getInstance().post(new DlnaMessageEvent(21,""));
            }
        }

        if (actionId == 543) {
            // Ignored unless casting locally. The push list is enabled only while the activity is
            // hidden; the pingback state is 1 when visible and playing, 2 when hidden and playing,
            // and 0 when not playing.
            if (bundle != null && qimoState.isCastingLocal()) {
                boolean isVisible = bundle.getBoolean("isVisiable");
                DlnaLog.logDebug(TAG, " QimoActivity VISIBILITY_CHANGED:", isVisible);
                qimoState.setPushListEnabled(!isVisible);
                if (qimoState.isVideoPlaying()){
                    if (isVisible){
                        animationController.updateUsedStateAndRestartTimer(1);
                    }else {
                        animationController.updateUsedStateAndRestartTimer(2);
                    }
                }else {
                    animationController.updateUsedStateAndRestartTimer(0);
                }


            }
        }

        if (actionId == 530) {
            if (bundle != null) {
                boolean isExist = bundle.getBoolean("isExist");
                qimoState.setHasSubtitle(isExist);
            }
        }

        if (actionId == 528) {
            // start QiMo DeBug Mode
            CastServiceProxy.getInstance().startQimoDebug();
        }

        if (actionId == 529) {
            CastServiceProxy.getInstance().closeQimoDebug();
        }

        if (actionId == 506) {
            if (bundle != null) {
                boolean showDlan = bundle.getBoolean("showDlan");
                DlnaLog.logDebug(TAG, " showDlan is : ", String.valueOf(showDlan));
                // Uses the same controller instance that dlanManager holds.
                DlnaCastController.getInstance().showDlan(showDlan);
            }
        }

        if (actionId == 102) {
            if (bundle == null) {
                return;
            }

            // A missing or null "qimo" leaves the current Qimo unchanged; a present one is stored
            // with the "Player" tag.
            Qimo qimo = (Qimo) bundle.getSerializable("qimo");
            if (qimo != null) {
                qimoState.setQimo(qimo ,"Player");
            }
        }

        if (actionId == 548) {
            // multi view changed
            if (bundle != null) {
                // viewId defaults to -1 when absent; the click pingback tags the change as
                // "multiview" plus the id, e.g. "multiview2", and the router's result reaches the
                // caller's callback through QimoResultCallback.
                int changedViewId = bundle.getInt("viewId", -1);  // 选中的视角
                CastPingback.sendClickPingback("half_panel","cast_multiview", "multiview"+ changedViewId, CastPingback.buildVideoParams());
                CastCommandRouter.getInstance().changeView(changedViewId, new QimoResultCallback(this, callback));
            }
        }

        if (actionId == 549) {
            CastPingback.sendShowPingback("half_panel", "cast_multiview", "", CastPingback.buildVideoParams());
        }

        if (actionId == 535) {
            if (bundle != null) {
                // 是否有合集
                boolean isEpisodeReady = bundle.getBoolean("isEpisodeReady", false);
                castController.updateEpisodeState(isEpisodeReady);
            }
        }

        if (actionId == 534) {

            DlnaLog.logError(TAG, " onQimoServiceDisconnected # ");
            castController.onQimoServiceDisconnected();
        }

        if (actionId == 533) {
            DlnaLog.logError(TAG, " onQimoServiceConnected # ");
            castController.onQimoServiceConnected();
        }

        if (actionId == 536) {
            // The same protocol refresh that action 100 performs.
            dlanState.updateCurrentProtocol() ;
        }

        if (actionId == 544) {
            castController.releaseResources();
        }

        if (actionId == 512) {

            DlnaLog.logError(TAG , " onActivityDestroy # ");
            castController.onActivityDestroy();
        }

        if (actionId == 510) {
            DlnaLog.logDebug(TAG , " onActivityPause # ");
            castController.onActivityPause();
        }

        if (actionId == 509) {
            DlnaLog.logDebug(TAG , " onActivityResume # ");
            castController.onActivityResume();
        }

        if (actionId == 511) {
            DlnaLog.logDebug(TAG, " onActivityStopped #");
            castController.onActivityStopped();
        }

        if (actionId == 523) {
            castController.onDevicesChanged();
        }

        if (actionId == 526) {
            if (bundle != null) {
                // Actions 526 and 508 both read the "isup" flag, which is false when the key is
                // missing.
                VolumeController.adjustVolume(bundle.getBoolean("isup"));
            }
        }

        if (actionId == 508) {
          if (bundle != null) {
            VolumeController.onVolumeKey(bundle.getBoolean("isup"));
          }
        }
    }

    /**
     * Returns true only when an animation was scheduled, telling the caller to leave the push to
     * the animation end handler; false means the caller pushes at once.
     */
    private boolean startPushAnimation(String fromWhere) {
        Activity activity = qimoState.getActivity();
        // Game live plugins reveal over the portrait panel view, others over the landscape view.
        ViewGroup container = qimoState.isGameLivePlugin()
                ? CastPanelManager.getInstance().getPortraitView()
                : CastPanelManager.getInstance().getLandView();
        if (activity == null || container == null) {
            DlnaLog.logDebug(TAG, " startPushAnimation activity is null or view is null");
            return false;
        } else {
            String qimoIconPosition = qimoState.getDeviceName(); // 以#间隔，前一个为x坐标，后一个为y坐标
            DlnaLog.logDebug(TAG, " startPushAnimation qimoIconPosition is :  ", qimoIconPosition);
            if (!TextUtils.isEmpty(qimoIconPosition)) {
                // The floats are truncated to ints, so "120.7#45.2" gives center (120, 45); a
                // value like "12" splits into one part and returns false, and a non-numeric part
                // throws NumberFormatException out of this method.
                String[] positionArray = qimoIconPosition.split("#");
                if (positionArray.length < 2) {
                    return false;
                }
                int centerX = (int) Float.parseFloat(positionArray[0]);
                int centerY = (int) Float.parseFloat(positionArray[1]);

                // One-second circular reveal centered on the icon position, with zoomOut off.
                Animation animation = new CircularRevealBuilder(container)
                        .centerX(centerX)
                        .centerY(centerY)
                        .zoomOut(false)
                        .duration(1000)
                        .build();

                // runOnUiThread runs the task now if already on the UI thread or posts it there,
                // so the animation may start after this method returns true.
                activity.runOnUiThread(new PlayAnimationTask(this, activity, container, animation, fromWhere));

                return true;
            }
        }
        return false;
    }
    /**
     * Only null is rejected; both entry points ignore such a bean.
     */
    private boolean isValidBean(CastPluginExBean bean) {
        return bean != null;
    }

    public String getModuleName() {
        return "qy_dlan_module";
    }
}
