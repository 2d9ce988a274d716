/*
 * Runs as an Android bound service that finds cast receivers on the local network through
 * MediaControlPoint, keeps a uuid-keyed table of them, and forwards playback and remote-control
 * commands to the one that is connected. Most public methods wrap their arguments in small Param
 * holder objects and post them to one of two QimoHandler instances, each on its own HandlerThread;
 * the shared handleMessage_ sends JSON commands to the receiver and posts the results back to
 * callers on the main looper. Devices arrive through MyDeviceChangedListener, and playback state
 * arrives as JSON notifications that parseNotify turns into the static mCurrVideo, which in turn
 * drives cast-icon and broadcast events. enable and disable start and stop the SDK as serial jobs,
 * driven by network callbacks and a 5-second daemon timer. DLNA and MiShare devices are handed to
 * DlnaService and MiShareService, and handleMessage_ drops every message while the SDK is missing,
 * the service is disabled or onDestroy has run.
 */
package com.velreren.plugin.qimo;

import cast.util.CountDownTimerHelper;
import cast.util.DlnaLog;
import app.cast.CastDataCenter;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.iqiyi.android.dlna.sdk.cloudcontroller.lelink.LelinkCloudDevice;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.iqiyi.android.dlna.sdk.controlpoint.NotifyMessageListener;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.Util;
import com.velreren.baselib.net.AbsNetworkChangeCallback;
import com.velreren.baselib.net.NetworkStatus;
import com.velreren.plugin.qimo.misdk.CastNotify;
import com.velreren.plugin.qimo.misdk.MiShareService;
import com.velreren.plugin.qimo.pingback.QimoPingbackManager;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.NETWORK_STATUS;
import org.cybergarage.upnp.NetworkStatusListener;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import androidx.annotation.NonNull;
import cast.pingback.PingbackManager;
import cast.util.DeviceUtils;
import cast.util.DlnaUtils;
import com.iqiyi.android.dlna.sdk.controlpoint.DeviceType;
import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.baselib.net.NetworkChangeReceiver;
import com.velreren.baselib.utils.NumConvertUtils;
import com.velreren.plugin.qimo.pingback.QimoPingbackUtils;
import com.xiaomi.misdk.MiCast;
import com.xiaomi.misdk.MiCastException;
import com.xiaomi.misdk.PhoneDevInfo;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import network.voice.NetworkUtil;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.NetworkMonitor;
import org.cybergarage.upnp.device.AddDeviceFailedListener;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.util.Debug;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.teldetix.video.qimo.businessdata.CastVideoState;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.callbackresult.QimoActionOfflineQueryResult;
import org.teldetix.video.qimo.callbackresult.QimoActionPositionResult;
import org.teldetix.video.qimo.callbackresult.QimoActionSkipResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStateResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.teldetix.video.qimo.parameterdata.QimoGeneralData;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.velreren.android.plugin.api.ContextUtils;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.context.QyContext;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.provider.QyContextProvider;

/**
 * Public methods read mEnabled and mCurrentDeviceUUID on the caller's thread, while the two
 * handler threads, the serial enable/disable jobs and the SDK listener callbacks write them. The
 * device tables are the only state guarded by a lock, mostly by SYNCLOCK.
 */
public class QimoService extends Service {
    public static final int DEVICE_CATEGORY_ALL = 0;
    public static final int DEVICE_CATEGORY_LOCAL = 1;
    public static final int DEVICE_CATEGORY_CLOUD = 2;
    public static final int DEVICE_CATEGORY_MI_SHARE = 3;

    /**
     * Returned from onBind. getService hands the live service instance to the binding client,
     * which then calls its public methods directly on the client's own thread.
     */
    public class QimoBinder extends Binder {
        /**
         * Only logs whether the JSON command thread is alive before returning the outer instance.
         * The thread state does not change what is returned.
         */
        public QimoService getService() {
            final QimoService service = QimoService.this;
            DlnaLog.logErrorMessage(TAG, "getService " + service.toString() + "# is mThreadRunning? " + (service.mThread != null && service.mThread.isAlive()));
            return QimoService.this;
        }
    }

    /**
     * Message payload for CMD_CONNECT. connect4Host fills only callbackHost and connect4Plugin
     * fills only callbackPlugin. Whichever one is set is answered on the main looper with the
     * connect outcome.
     */
    private class ParamCmdConnect {
        IQimoResultListener callbackHost;
        IQimoResultListener callbackPlugin;
        String uuid;
    }

    /**
     * Receives raw notification strings from the SDK. The new mCurrVideo is published with
     * sendUpdateVideo only when parseNotify accepts the message. After that, the local file web
     * server that cmdPushLogic starts for offline pushes is stopped on a job thread, unless the
     * new video reports offline_state 1.
     */
    private class MyVideoChangedListener implements NotifyMessageListener {
        public void onReceiveMessage(String msg) {
            DlnaLog.logDebug(QimoService.TAG, "NotifyMessageListener # " + msg);
            if (QimoService.this.parseNotify(msg)) {
                QimoService.this.sendUpdateVideo();
                if (QimoService.mCurrVideo.offlineState != 1 && QimoService.this.mSDK.isQimoWebServerOpen()) {
                    JobManagerUtils.postRunnable(new Runnable() {
                        public void run() {
                            QimoService.this.mSDK.StopQimoWebServer();
                        }
                    }, "StopQimoWebServer");
                }
            }
        }
    }

    /**
     * Named HandlerThread behind one QimoHandler. onCreate starts two of them, one for
     * request/response commands and one for quick key commands, and onDestroy quits both.
     */
    private class QimoThread extends HandlerThread {
        public QimoThread(String s) {
            super(s);
        }
    }

    /**
     * Sent or returned instead of an icon state when the state cannot be settled yet. Otherwise
     * the icon methods use 0 when the icon should not show, 1 when it should show, and 2 for
     * STATE_TRY_WATCH_FINISH, as their log lines describe.
     */
    public static final int CAST_ICON_STATE_KEEP_CURRENT = -100;
    private static final String CONFIG_CURRENT_DEVICE = "Config_Current_Deivce";
    private static final String CONFIG_DEVICE_SEARCH = "Config_Device_Search";
    private static final String CONFIG_PLUGIN_ID = "Config_PluginId";
    private static final String CONFIG_QIMO_DEBUG = "Config_Qimo_Debug";
    private static final String CONFIG_QIMO_ON = "Config_Qimo_On";
    private static final String DEVICE_INFO = "Device_Info";
    /**
     * Device type codes produced by getTypeOfDevice and stored in QimoDevicesDescInPlugin.type; -1
     * means unrecognised, and such devices never enter the table. The predicates at the end of the
     * class group them: dongles 1, 2 and 9, boxes 3, 6 and 10, TV 4, DLNA 7 and 8, MiShare 11 and
     * local MiShare 12.
     */
    public static final int DEVICE_UNKNOWN = -1;
    static final int DEV_UPDATE_BIND_SERVICE_RESULT = 100;
    public static final int NEW_DEVICE_DONGLE = 1;
    public static final int OLD_DEVICE_DONGLE = 2;
    public static final int OLD_DEVICE_BOX = 3;
    public static final int OLD_DEVICE_TV = 4;
    public static final int NEW_DEVICE_BOX = 6;
    public static final int DLNA_DEVICE = 7;
    public static final int DLNA_CLOUD_DEVICE = 8;
    public static final int PC_DEVICE = 9;
    public static final int QIMO_TV_SDK_DEVICE = 10;
    public static final int MI_SHARE_DEVICE = 11;
    public static final int MI_SHARE_LOCAL_DEVICE = 12;
    public static final String LELINK_CLOUD_TAG = "LEBO";
    private static final String NETWORK_RECEIVER_TAG = "Qimo.Service.receiver";
    static final String QIMO_CONFIG_FILENAME = "QimoConfig";
    static final String QIMO_CONFIG_KEY_QIYIID = "QimoConfig_QiyiID";
    /**
     * Playback state codes for QimoVideoDesc.state, read from play_state in parseNotify. 100 is
     * set locally when a notification's key does not match this phone's id, and
     * getQimoCastIconStateByVideo maps it to a hidden icon.
     */
    public static final int STATE_STARTING = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_TRANSITION = 5;
    public static final int STATE_TRY_WATCH_FINISH = 6;
    public static final int STATE_OTHER_DEVICE_MSG = 100;
    /**
     * These match the 1000 and 10 literals that sendQimoPhoneSync passes to CountDownTimerHelper.
     */
    private static final long SEND_PHONE_SYNC_INTERVAL = 1000;
    private static final int SEND_PHONE_SYNC_MAX_COUNT = 10;
    /**
     * Static lock for mDeviceDescTable and mDevicesFoundTime. clearDeviceTable, getDeviceList and
     * the device listener callbacks take it, so both tables are cleared or read as one step by
     * code that also holds it.
     */
    private static final Object SYNCLOCK = new Object();
    private static final String TAG = "Qimo.Service";
    /**
     * Schedule for local re-detection. The first detect message is sent 60000 ms after enable,
     * later ones every 30000 ms, and the work handler stops after 30 runs. The literals in enable
     * and onCreate carry the same values.
     */
    private static final int DETECT_DELAYED = 60000;
    private static final int DETECT_INTERVAL = 30000;
    private static final int DETECT_TIMES = 30;
    /**
     * ctype strings that cmdPushLogic maps to the pingback type field: offline pushes report 1,
     * ctype 3 reports 3, and every other online push reports 0.
     */
    public static final String TYPE_LIVE_VIDEO_SRC = "3";
    public static final String TYPE_OFFLINE_VIDEO_SRC = "1";
    public static final String TYPE_ONLINE_PGC_VIDEO_SRC = "0";
    private static final int LOCAL_DETECT = 1;
    private static final long CHECK_NETWORK_INTERVAL = 5000;
    /**
     * Decimal digit weights for the device-trait code built in isLldByLeboDeviceInfoKey and
     * getIsLldPingback: uid key 10000, URLBase key 1000, device-info key 100, name check 10 and
     * manufacturer check 1. 11100 is the sum when the first three keys are all present (10000 +
     * 1000 + 100).
     */
    private static final long LLD_JUDGE_CONDITION_1 = 10000;
    private static final long LLD_JUDGE_CONDITION_2 = 1000;
    private static final long LLD_JUDGE_CONDITION_3 = 100;
    private static final long LLD_JUDGE_CONDITION_4 = 10;
    private static final long LLD_JUDGE_CONDITION_5 = 1;
    private static final long LLD_IS_LEBO_BY_FIRST_THREE_CONDITIONS = 11100;
    /**
     * Suffixes that name the two handler threads and their QimoHandler log tags. For example, the
     * JSON thread is QimoThread.jsonCmd and logs under Qimo.SDKHandler.jsonCmd.
     */
    private static String sJson = "jsonCmd";
    private static String sQuick = "quickCmd";
    private QimoBinder mBinder;
    private CastNotify mCastNotify;
    private int mDetectCount = 0;
    private boolean mIsShouldDetect = false;
    private int mDongleVer = 0;
    /**
     * Id of the latest push. setSession builds it, cmdPushLogic sends it with the push, and
     * parseNotify compares it with the session field of incoming notifications. While it is null,
     * parseNotify accepts any session. The reference itself is created in onCreate.
     */
    private AtomicReference<String> mPushSession;
    /**
     * Wall-clock time of the latest enable. getFoundTime measures discovery delays from it, and it
     * is -1 after disable, so delays recorded then are -1.
     */
    private long mSdkStartTime = -1;
    /**
     * Set when earphone mode starts. parseNotify clears the earphone transfer flag once a
     * notification arrives more than 20000 ms after this time.
     */
    private long mEarphoneStartTime;
    private boolean mIsInitEarphoneTransfer = false;
    /**
     * Second command thread, so that clicks, seeks, volume steps and zoom are not queued behind
     * the blocking request/response commands on mHandler.
     */
    private QimoThread mQuickCmdThread;
    private QimoHandler mQuickCmdHandler;
    private final YunosUploader mYunosUploader = new YunosUploader();
    /**
     * Daemon timer for the 5-second network check set up in onCreate. Its monitor is also the lock
     * used by MySearchDeviceFailedListener.
     */
    private final Timer mDaemonTimer = new Timer(true);
    private final CastDataCenter mDataCenter = CastDataCenter.getInstance();
    private final CastIconProcessor mCastIconProcessor = CastIconProcessor.getInstance();
    /**
     * Handles DLNA devices. The default branch of handleMessage_ forwards unrecognised message
     * codes to it through dlnaProcess, or to mMiShareService when a MiShare smart box is
     * connected.
     */
    DlnaService mDlna;
    MiShareService mMiShareService;
    private QimoThread mThread;
    private MediaControlPoint mSDK;
    private QimoHandler mHandler;
    /**
     * Main-looper handler on which every command result callback is posted, so callers receive
     * results on the UI thread.
     */
    private Handler mMainHandler;
    /**
     * Runs the periodic localDetect schedule. It is created once in onCreate and reused across
     * enable/disable cycles.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkHandlerThread;
    private MyDeviceChangedListener mDeviceChangedListener;
    private MyVideoChangedListener mVideoChangedListener;
    private MySearchDeviceFailedListener mSearchDeviceFailedListener;
    private MyNetworkStatusListener mNetworkStatusListener;
    /**
     * Value read when enable runs. The daemon timer restarts the SDK with disable and then enable
     * whenever the current value differs from it.
     */
    private String mWlanMacAddress = "";
    /**
     * Set by getQimoCastIconState when it has to ask the receiver for state. It forces the next
     * checkUpdateQimoCastIconState to send an icon event even if state and title are unchanged,
     * and is then reset.
     */
    private boolean mIsQimoCastIconCheck = false;
    private CountDownTimerHelper mQimoSendPhoneSyncTask;
    /**
     * True from sendQimoPhoneSync until the countdown listener or an accepted playing/paused
     * notification clears it. parseNotify stops the task only while this is true.
     */
    private boolean mIsSendPhoneSyncTaskRunning = false;
    private boolean mIsMiSdkInit = false;
    private boolean mIsEnterPlayerPage = false;
    /**
     * True from the deviceAdded of a local MiShare device (type 12) until its deviceRemoved.
     * getDeviceList(3) returns nothing while it is false.
     */
    private boolean mIsFindMiShareLocalDevice = false;
    /**
     * Called when the caller package in CastDataCenter changes. The current video and the pingback
     * push source belong to the old caller, so both are reset.
     */
    private final ICallerPackageNameChangedListener mCallerPackageNameChangedListener = new ICallerPackageNameChangedListener() {
        public void onCallerPackageNameChanged(String str, String str2) {
            DlnaLog.logDebug(QimoService.TAG, "onCallerPackageNameChanged # old:", str, ",new:", str2, ",resetCurVideo!");
            QimoService.mCurrVideo.init();
            QimoPingbackManager.setPushSource(null);
        }
    };
    /**
     * Known devices keyed by uuid. addDeviceIntoDeviceTable keeps the first entry for a uuid,
     * while updateDeviceInDeviceTable replaces it.
     */
    private final Hashtable<String, QimoDevicesDescInPlugin> mDeviceDescTable = new Hashtable();
    /**
     * First-seen delay per descriptor object, taken from getFoundTime and reported in the
     * foundTm/tm pingback field for the connected device. The keys are descriptor objects, not
     * uuids, and removeDeviceFromDeviceTable leaves them in place until the next clear.
     */
    private final Hashtable<QimoDevicesDescInPlugin, Long> mDevicesFoundTime = new Hashtable<>();
    /**
     * Static, so the last video state outlives a service instance. onCreate creates it only when
     * it is null. parseNotify swaps in a whole new object on each accepted notification, while the
     * setters change fields of the existing one.
     */
    private static QimoVideoDesc mCurrVideo = null;
    private boolean isEarphoneOn = false;
    /**
     * Volatile because binder threads, both handler threads, the timer thread and the serial
     * enable/disable jobs all read it.
     */
    private volatile boolean mEnabled = false;
    /**
     * Uuid of the connected device, or null. CMD_CONNECT sets it only after finding the device
     * again in the SDK list, and setCurrentDeviceUUID sets it directly. disable, disconnect,
     * deviceRemoved and onDestroy clear it. hasConnectedDevice tests only this field, not the
     * table.
     */
    private String mCurrentDeviceUUID = null;
    /**
     * Type of the device picked by the last successful CMD_CONNECT: 11 for a MiShare uuid,
     * otherwise the getTypeOfDevice code. getVideoOfDevicesJsonSerialized uses it to decide
     * whether saved DLNA ids apply.
     */
    private int mCurrentDeviceType = -1;
    /**
     * Any status other than OFF calls enable, even if the service is already enabled, so a network
     * change also restarts discovery with an empty table.
     */
    private AbsNetworkChangeCallback mNetworkChangeReceiver = new AbsNetworkChangeCallback() {
        public void onNetworkChange(NetworkStatus status) {
            DlnaLog.logDebug("Qimo.Service.receiver", "onNetworkChange # " + status);
            if (NetworkStatus.OFF == status) {
                DlnaLog.logDebug("Qimo.Service.receiver", "onNetworkOff # " + status);
                QimoService.this.disable();
                return;
            }
            DlnaLog.logDebug("Qimo.Service.receiver", "onNetworkChange # enable!");
            QimoService.this.enable();
        }

        public void onNetworkChange(boolean connected) {
        }
    };
    /**
     * Static flag set in onCreate and cleared in onDestroy. The daemon task cancels its timer, and
     * handleMessage_ ignores messages, once it is false.
     */
    private static AtomicBoolean mIsServiceLiving = new AtomicBoolean(false);
    /**
     * Hash codes of activities that called wakeup. When the set changes between empty and
     * non-empty, CMD_WAKEUP or CMD_SLEEP is sent to the SDK. Being a set, an activity that calls
     * wakeup twice counts once.
     */
    private HashSet<Integer> mRef = new HashSet();

    /**
     * Registered with NetworkMonitor in enable and removed in onDestroy. It only reports the
     * status as broadcast code 3 with "true" or "false". It does not enable or disable the
     * service; the network-change callback and the daemon timer do that.
     */
    class MyNetworkStatusListener implements NetworkStatusListener {
        public void OnNetworkStatusChanged(NETWORK_STATUS status) {
            boolean good = false;
            if (status == NETWORK_STATUS.OK) {
                good = true;
            }
            DlnaLog.logError(QimoService.TAG, "NetworkStatusListener # OnNetworkStatusChanged, good ? " + good + "/" + status);
            sendBroadcastNetworkStatus(good);
        }

        public void OnResponseTimeGot(long time) {
            DlnaLog.logDebug(QimoService.TAG, "NetworkStatusListener # OnResponseTimeGot, " + time);
        }
    }

    /**
     * Builds a table entry for a cloud device reported through updateCloudDevices. The type is
     * fixed at 8, which getDeviceIconResName maps to "qimo_box", so a descriptor is built for
     * every non-null device. connected is true only when its uid equals mCurrentDeviceUUID.
     */
    private QimoDevicesDescInPlugin LelinkCloudDevicesDescter(LelinkCloudDevice device) {
        if (device == null) {
            return null;
        }
        QimoDevicesDescInPlugin desc = null;
        boolean isLld = false;
        String uuid = device.getUid();
        String resName = getDeviceIconResName(8);
        if (TextUtils.isEmpty(resName)) {
            DlnaLog.logWarning(TAG, " LelinkCloudDevicesDescter # ", uuid, ", ignore -> resName");
        } else {
            desc = new QimoDevicesDescInPlugin();
            desc.uuid = uuid;
            desc.name = device.getName();
            boolean z = desc.uuid == null || this.mCurrentDeviceUUID == null || !this.mCurrentDeviceUUID.equals(desc.uuid) ? false : true;
            desc.connected = z;
            desc.type = 8;
            desc.devIconResName = resName;
            desc.manufacturer = "LEBO";
            desc.modelname = "LeboCloud";
            desc.setUpc("UNKNOW");
            desc.setCloudType("LEBO");
            // An online status of 1 marks the cloud device online; any other value leaves it
            // offline.
            if (device.getOnlineStatus() == 1) {
                isLld = true;
            }
            desc.setCloudOnline(isLld);
            desc.mDeviceType = 1;
            DlnaLog.logDebug(TAG, " LelinkCloudDevicesDescter # (" + desc.uuid + ") " + desc.toString());
        }
        return desc;
    }

    /**
     * Returns the current video's ctype as text, or "0" before onCreate has created mCurrVideo.
     * Because setCurVideoCType stores 0 for non-numeric input, "3" round-trips as "3" and "abc"
     * comes back as "0".
     */
    public static String getCurVideoCType() {
        if (mCurrVideo != null) {
            return String.valueOf(mCurrVideo.ctype);
        }
        return "0";
    }

    /**
     * Converts an SDK Device into a table entry, or returns null when the device cannot be used:
     * getTypeOfDevice gives -1, getDeviceIcon gives 0, or no icon resource name exists.
     * deviceAdded and deviceUpdated both go through here, so a null result keeps the device out of
     * the list.
     */
    private QimoDevicesDescInPlugin QimoDevicesDescter(Device device) {
        QimoDevicesDescInPlugin qimoDevice = null;
        String uuid = device.getUUID();
        int type = getTypeOfDevice(device);
        if (type == -1) {
            DlnaLog.logErrorMessage(TAG, " QimoDevicesDescter # ", uuid, ", ignore -> type=" + type);
        } else {
            int devIcon = getDeviceIcon(type);
            if (devIcon == 0) {
                DlnaLog.logErrorMessage(TAG, " QimoDevicesDescter # ", uuid, ", ignore -> devIcon");
            } else {
                String resName = getDeviceIconResName(type);
                if (TextUtils.isEmpty(resName)) {
                    DlnaLog.logErrorMessage(TAG, " QimoDevicesDescter # ", uuid, ", ignore -> resName");
                } else {
                    DlnaLog.logErrorMessage(TAG, " QimoDevicesDescter # ", uuid, ",type=", Integer.valueOf(type), ",devIcon=", Integer.valueOf(devIcon), ",resName=", resName);
                    qimoDevice = new QimoDevicesDescInPlugin();
                    qimoDevice.uuid = device.getUUID();
                    qimoDevice.name = device.getFriendlyName();
                    // Recomputed from mCurrentDeviceUUID at build time. getDeviceList and
                    // getConnectedDevice overwrite it again later, so it only matters until one of
                    // them runs.
                    boolean z = qimoDevice.uuid == null || this.mCurrentDeviceUUID == null || !this.mCurrentDeviceUUID.equals(qimoDevice.uuid) ? false : true;
                    qimoDevice.connected = z;
                    qimoDevice.type = type;
                    qimoDevice.devIconResName = resName;
                    // Dongles and DLNA devices get an empty pop icon. Other types take the URL the
                    // device reports, and the literal text "null" is turned into a real null
                    // below.
                    qimoDevice.popIcon = (isDongle(type) || isDLNADevice(type)) ? "" : device.getIconUrl();
                    if ("null".equals(qimoDevice.popIcon)) {
                        qimoDevice.popIcon = null;
                    }
                    qimoDevice.manufacturer = device.getManufacture();
                    qimoDevice.ipAddr = device.getIpAddress();
                    qimoDevice.featureBits = device.getLanderelFeatureBitmap();
                    qimoDevice.setMarketChannelBitmap(device.getLanderelMarketChannelBitmap());
                    qimoDevice.modelname = device.getModelName();
                    // The device's own UPC is kept only when Util.isXiaoMiDmrDevice accepts the
                    // manufacturer; every other device gets "UNKNOW".
                    if (Util.isXiaoMiDmrDevice(qimoDevice.manufacturer)) {
                        qimoDevice.setUpc(device.getUPC());
                    } else {
                        qimoDevice.setUpc("UNKNOW");
                    }
                    qimoDevice.setCloudUid(device.getLelinkUid());
                    String udn = device.getUDN();
                    qimoDevice.location = device.getLocation();
                    qimoDevice.mDeviceType = device.getDeviceName();
                    qimoDevice.mDeviceVersion = device.getQiyiDeviceVersion();
                    // The LLD check runs lookups and pattern matches that may throw. Any exception
                    // counts as not LLD, so the descriptor is still returned.
                    try {
                        qimoDevice.mIsLld = getIsLld(device);
                    } catch (Exception e) {
                        qimoDevice.mIsLld = false;
                        DlnaLog.logDebug(TAG, e);
                    }
                    DlnaLog.logErrorMessage(TAG, " QimoDevicesDescter # (", qimoDevice.uuid, "/", udn, ") " + qimoDevice.toString());
                }
            }
        }
        return qimoDevice;
    }

    /**
     * Posts a push result to the main looper. Nothing is posted when the caller gave no callback
     * or mMainHandler does not exist yet. The device type and ctype are read on the main thread
     * when the callback runs, not when the push finished.
     */
    private void callBackPushVideoResult(final IQimoResultListener callbackHost, final int resultCode, final String errorMsg, final String callBackName) {
        if (callbackHost != null && this.mMainHandler != null) {
            this.mMainHandler.post(new Runnable() {
                public void run() {
                    DlnaLog.logDebug(QimoService.TAG, "handleMessage # sdk." + callBackName + " callbackHost, arg=" + resultCode);
                    try {
                        ToolsUtil.doPushCallback(callbackHost, QimoService.this.getConnectedDeviceType(), resultCode, errorMsg, QimoService.getCurVideoCType());
                    } catch (Exception e) {
                        DlnaLog.logDebug(QimoService.TAG, "handleMessage # sdk." + callBackName + " callbackHost, exception: ", e);
                    }
                }
            });
        }
    }

    /**
     * Called by parseNotify before mCurrVideo is replaced. It sends an icon event when the check
     * flag is set, or when a previous video exists, the new one has an id, and either the state or
     * the title changed. For example, old state 1 "A" and new state 2 "A" sends 1; old and new
     * both state 1 "A" sends nothing.
     */
    private void checkUpdateQimoCastIconState(QimoVideoDesc currVideo, QimoVideoDesc newVideo) {
        DlnaLog.logDebug(TAG, new StringBuilder().append(" checkUpdateQimoCastIconState # mIsQimoCastIconCheck:").append(this.mIsQimoCastIconCheck).append(",currVideo!= null:").append(currVideo != null).append(",!isVideoInit(newVideo):").append(!isVideoInit(newVideo)).toString());
        if (!this.mIsQimoCastIconCheck && (currVideo == null || isVideoInit(newVideo) || (currVideo.state == newVideo.state && TextUtils.equals(currVideo.name, newVideo.name)))) {
            DlnaLog.logDebug(TAG, " checkUpdateQimoCastIconState # no need to send event");
        } else {
            int iconState = getQimoCastIconStateByVideo(newVideo);
            DlnaLog.logDebug(TAG, " checkUpdateQimoCastIconState # CastIcon state: ", String.valueOf(iconState));
            this.mCastIconProcessor.sendCastIconResultEvent(iconState);
        }
        // Reset whether or not an event went out, so a forced check applies to exactly one
        // notification.
        this.mIsQimoCastIconCheck = false;
    }

    /**
     * The argument only labels the log. enable, disable and onDestroy call this so a restart
     * begins with an empty list and fresh found-times.
     */
    private void clearDeviceTable(String s) {
        synchronized (SYNCLOCK) {
            DlnaLog.logDebug(TAG, "clearDeviceTable # from " + s);
            this.mDeviceDescTable.clear();
            this.mDevicesFoundTime.clear();
        }
    }

    /**
     * After this, parseNotify accepts notifications with any session value, because it compares
     * sessions only when the local one is non-empty.
     */
    private void clearSession() {
        DlnaLog.logDebug(TAG, "clearSession #");
        this.mPushSession.set(null);
    }

    /**
     * Queues CMD_CONNECT on the JSON command thread with only the host callback set. When the
     * service is disabled, the callback gets FAIL at once on the caller's thread, whereas a queued
     * connect answers later on the main looper.
     */
    private boolean connect4Host(String uuid, IQimoResultListener callback) {
        if (mEnabled) {
            DlnaLog.logDebug(TAG, "connect4Host # uuid " + uuid + ", callback=" + callback);
            ParamCmdConnect param = new ParamCmdConnect();
            param.uuid = uuid;
            param.callbackHost = callback;
            param.callbackPlugin = null;
            this.mHandler.sendMessage(Message.obtain(this.mHandler, QimoHandler.CMD_CONNECT, param));
            return true;
        }
        DlnaLog.logWarning(TAG, "connect4Host # mEnabled? " + mEnabled + "uuid:" + uuid);
        if (callback != null) {
            callback.onQimoResult(QimoActionBaseResult.FAIL);
        }
        return false;
    }

    /**
     * Unlike connect4Host, a disabled service does not answer the callback here; only the false
     * return reports it.
     */
    private boolean connect4Plugin(String uuid, IQimoResultListener callback) {
        if (mEnabled) {
            DlnaLog.logDebug(TAG, "connect4Plugin # uuid " + uuid);
            ParamCmdConnect param = new ParamCmdConnect();
            param.uuid = uuid;
            param.callbackPlugin = callback;
            param.callbackHost = null;
            this.mHandler.sendMessage(Message.obtain(this.mHandler, QimoHandler.CMD_CONNECT, param));
            return true;
        }
        DlnaLog.logWarning(TAG, "connect4Plugin # mEnabled " + mEnabled);
        return false;
    }

    /**
     * The message goes to DlnaService only while some device is connected. Otherwise it is dropped
     * and false is returned.
     */
    private boolean dlnaProcess(Message msg) {
        if (this.mDlna == null || !hasConnectedDevice()) {
            return false;
        }
        return this.mDlna.handleMessage(msg);
    }

    /**
     * A null device clears the DLNA target. deviceRemoved and disconnect call it that way when the
     * current device goes away.
     */
    private void dlnaSetCurrentDevice(Device device) {
        if (this.mDlna != null) {
            this.mDlna.setCurrentDlnaDevice(device);
        }
    }

    /**
     * getConnectedDevice uses this to confirm that, for Qimo-type devices, the SDK's own control
     * target matches mCurrentDeviceUUID.
     */
    private String getCurrentSdkQimoDeviceUuid() {
        if (this.mSDK != null) {
            Device currentControlDevice = this.mSDK.currentControlDevice;
            if (currentControlDevice != null) {
                String uuid = currentControlDevice.getUUID();
                DlnaLog.logError(TAG, "getCurrentSdkQimoDeviceUuid # uuid", uuid);
                return uuid;
            }
        }
        DlnaLog.logError(TAG, "getCurrentSdkQimoDeviceUuid # mSDK or mSDK.currentControlDevice is null!");
        return null;
    }

    /**
     * Static so that initDebug can run without a service instance. It reads Config_Qimo_Debug from
     * the ConfigMisc preferences and defaults to off, including when the context is null.
     */
    public static boolean getDebugConfig(Context context) {
        boolean on = false;
        if (context == null) {
            return false;
        }
        on = context.getSharedPreferences("ConfigMisc", Context.MODE_PRIVATE).getBoolean("Config_Qimo_Debug", on);
        System.out.println("Qimo.ServiceQimoConfig/getDebugConfig # on=" + on);
        return on;
    }

    public boolean getDebugConfig() {
        return getDebugConfig(this);
    }

    /**
     * Icon drawable per type. 5, 11 and -1 yield 0, which QimoDevicesDescter treats as an
     * unsupported device.
     */
    private final int getDeviceIcon(int type) {
        if (isDongle(type)) {
            return R.drawable.qimo_dongle;
        }
        if (isTV(type)) {
            return R.drawable.qimo_tv;
        }
        if (isBox(type) || isDLNADevice(type) || isMiShareLocalDevice(type)) {
            return R.drawable.qimo_box;
        }
        return 0;
    }

    /**
     * Must agree with getDeviceIcon: both return a value for types 1 to 4, 6 to 10 and 12. A null
     * here makes both descriptor builders drop the device.
     */
    private final String getDeviceIconResName(int type) {
        if (isDongle(type)) {
            return "qimo_dongle";
        }
        if (isTV(type)) {
            return "qimo_tv";
        }
        if (isBox(type) || isDLNADevice(type) || isMiShareLocalDevice(type)) {
            return "qimo_box";
        }
        return null;
    }

    /**
     * Each entry maps a device uuid to a serialized DetectDeviceInfo, written by setDeviceInfo
     * after a successful push and read back by localDetect.
     */
    private Map<String, ?> getDeviceInfo() {
        SharedPreferences perf = getSharedPreferences("Device_Info", Context.MODE_PRIVATE);
        return perf != null ? perf.getAll() : null;
    }

	/**
	 * Never gives a final answer for a connected DLNA device: it starts an asynchronous
	 * dlnaGetState and returns KEEP_CURRENT. Only a missing DlnaService gives 0.
	 */
	private int getDlnaCastIconState()
	{
		if (mDlna == null)
		{
			DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # DlnaServiceProxy is null, CastIcon should not show");
			return 0;
		}
		// With no current ids, first make sure a caller package is set (the saved plugin id, or
		// "player"). getVideoOfDevicesJsonSerialized is called only for its side effect of loading
		// saved DLNA ids into mCurrVideo.
		if (isVideoInit(mCurrVideo))
		{
			if (TextUtils.isEmpty(mDataCenter.getCallerPackage()))
			{
				String pluginId = getPluginIdConfig();
				if (TextUtils.isEmpty(pluginId))
					pluginId = "player";
				mDataCenter.setCallerPackage(pluginId);
			}
			getVideoOfDevicesJsonSerialized();
		}
		// The flag goes to DlnaService before the state request. The listener here only logs the
		// result, so this method never sends the icon event itself.
		mDlna.setIsDlnaCastIconCheck(true);
		mDlna.dlnaGetState(new IQimoResultListener() {

			public void onQimoResult(QimoActionBaseResult qimoactionbaseresult)
			{
				String s = null;
				if (qimoactionbaseresult instanceof QimoActionStateResult)
				{
					CastVideoState castvideostate = ((QimoActionStateResult)qimoactionbaseresult).getState();
					StringBuilder stringbuilder = (new StringBuilder("Result:")).append(qimoactionbaseresult.isSuccess()).append(",State:");
					if (castvideostate != null)
						s = castvideostate.toString();
					s = stringbuilder.append(s).toString();
				}
				DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # stateResult :", s);
			}

		});
		DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # call dlnaGetState, CastIcon keep current");
		return CAST_ICON_STATE_KEEP_CURRENT;
	}

	/**
	 * The value is in hundredths. 150 gives "1.5", 125 gives "1.25" and 100 gives "1.0". Because
	 * the pattern has no required integer digit, 75 gives ".75".
	 */
	private String getFloatSpeedString(int i)
	{
		return (new DecimalFormat("##.0#")).format((float)i / 100F);
	}

	/**
	 * Milliseconds since the latest enable, or -1 while the SDK has no start time. For example,
	 * with enable at T, a device added at T+2500 records 2500.
	 */
	private long getFoundTime()
	{
		if (mSdkStartTime <= 0L)
			return -1L;
		else
			return System.currentTimeMillis() - mSdkStartTime;
	}

	/**
	 * Returns the first table entry that DeviceUtils.isBoxType accepts, or null. Hashtable
	 * iteration order is unspecified, so with several such entries any one of them may be
	 * returned. CMD_CONNECT and getIsLldPingback use it as the local device behind a MiShare uuid.
	 */
	private QimoDevicesDescInPlugin getLocalMiShareDevice()
	{
		QimoDevicesDescInPlugin qimodevicesdescinplugin;
		for (Iterator iterator = mDeviceDescTable.values().iterator(); iterator.hasNext();)
		{
			qimodevicesdescinplugin = (QimoDevicesDescInPlugin)iterator.next();
			if (DeviceUtils.isBoxType(qimodevicesdescinplugin))
				return qimodevicesdescinplugin;
		}

		qimodevicesdescinplugin = null;
		return qimodevicesdescinplugin;
	}

	/**
	 * With no current video ids the state cannot be worked out locally. So it flags the next
	 * notification for a forced icon event, makes sure a caller package is set, asks the receiver
	 * for a phone_sync and returns KEEP_CURRENT; parseNotify then sends the real state from the
	 * reply. Otherwise the state comes straight from mCurrVideo.
	 */
	private int getQimoCastIconState()
	{
		if (isVideoInit(mCurrVideo))
		{
			mIsQimoCastIconCheck = true;
			if (TextUtils.isEmpty(mDataCenter.getCallerPackage()))	{
				String pluginId = getPluginIdConfig();
				if (TextUtils.isEmpty(pluginId))
					pluginId = "player";
				mDataCenter.setCallerPackage(pluginId);
			}
			phoneSync();
			DlnaLog.logDebug("Qimo.Service", " getQimoCastIconState # Video Init, CastIcon keep current");
			return CAST_ICON_STATE_KEEP_CURRENT;
		}
		int state = getQimoCastIconStateByVideo(mCurrVideo);
		DlnaLog.logDebug("Qimo.Service", " getQimoCastIconState # CastIcon state: ", String.valueOf(state));
		return state;
	}

	private String getSession()
	{
		return mPushSession.get();
	}

	/**
	 * Uuid that mCurrVideo was recorded for, set by setCurVideoID and setAndSaveCurVideoID.
	 * CMD_CONNECT compares it with the new uuid to decide whether the old video info still
	 * applies.
	 */
	private String getTargetDeviceOfCurVideo()
	{
		return mCurrVideo.targetDev;
	}

	/**
	 * Maps the SDK's numeric device name to this class's type codes: 1 to DLNA (7), 2 to new
	 * dongle (1), 5 to PC (9), 3 to new box (6) or to TV SDK (10) when its device version is 4,
	 * and 6 to local MiShare (12). For 0 the type is chosen from the model description and the
	 * UPnP device-type string. A null device or any other value gives -1.
	 */
	public static final int getTypeOfDevice(Device device)
	{
		int i = -1;
		if (device == null)
		{
			DlnaLog.logErrorMessage("Qimo.Service", "getTypeOfD dev is null!");
		} else
		{
			int j = device.getDeviceName();
			DlnaLog.logDebug("Qimo.Service", "getTypeOfD dN: " + j + " dV: " + device.getQiyiDeviceVersion());
			switch (j)
			{
			case 1:
				i = 7;
				break;
			case 0:
				String s = device.getDeviceType();
				String deviceModel = device.getModelDescription();
				// The order of checks decides ties: a "LANDEREL" model description wins over the type
				// checks, and a type that contains both "Dongle" and "MediaRenderer" maps to 2. A
				// type matching none of them leaves -1.
				if (!TextUtils.isEmpty(deviceModel) && deviceModel.contains("LANDEREL")) {
				    i = 1;
				} else if (s.contains("Dongle")) {
				    i = 2;
				} else if (s.contains("MediaRenderer")) {
				    i = 4;
				} else if (s.contains("Box")) {
					// Plain boxes become DLNA devices (7) when DlnaUtils.isUserDlnaDevice is on,
					// and CMD_CONNECT then hands them to DlnaService instead of the SDK's private
					// control target.
					if (DlnaUtils.isUserDlnaDevice())
						i = 7;
					else
						i = 3;
				}
				break;
			case 2:
				i = 1;
				break;
			case 5:
				i = 9;
				break;
			case 3:
				int k = device.getDeviceVersion();
				DlnaLog.logDebug("Qimo.Service", "getTypeOfD iqiyiVersion: " + k);
				i = 6;
				if (k == 4)
					i = 10;
				break;
			case 6:
				i = 12;
				break;
			default:
				break;
			}
		}
		return i;
	}

	/**
	 * Returns the shared object itself, not a copy. Callers see later field changes made by the
	 * setters, but parseNotify replaces the object, after which an older reference no longer
	 * follows the current state.
	 */
	public static QimoVideoDesc getVideoOfDevices()
	{
		DlnaLog.logDebug("Qimo.Service", "getVideoOfDevices # " + mCurrVideo.toString());
		return mCurrVideo;
	}

	/**
	 * Switches both cybergarage Debug output and DlnaLog on or off together, based on the saved
	 * Config_Qimo_Debug flag.
	 */
	public static void initDebug(Context context)
	{
		if (context == null)
			return;
		if (getDebugConfig(context))
		{
			Debug.on();
			DlnaLog.setEnabled(true);
		} else
		{
			Debug.off();
			DlnaLog.setEnabled(false);
		}
	}

	public void initDebug() {
		initDebug(this);
	}

    /**
     * mIsMiSdkInit becomes true only after both init and registerClient succeed. On
     * MiCastException it stays false, which keeps every MiShare branch in the class off.
     */
    private void initMiSdk(QimoService qimoService) {
        try {
            MiCast.getInstance().init(getApplicationContext());
            mCastNotify  = new CastNotify(qimoService);
            MiCast.getInstance().registerClient(mCastNotify);
            mIsMiSdkInit = true;
            DlnaLog.logDebug("DLNA", "Qimo.Service", " initMiSdk init success ");
        } catch (MiCastException e) {
            e.printStackTrace();
            DlnaLog.logDebug("DLNA", "Qimo.Service", " initMiSdk init failed ");
        }
    }

	/**
	 * Points the SDK at the app's internal files directory. A null directory or an exception
	 * leaves the SDK unchanged, and onCreate continues either way.
	 */
	private void initSdkWorkPath()
	{
		try
		{
			File file = StorageCheckor.getInternalStorageFilesDir(getApplicationContext(), "");
			String path;
			if (file != null)
			{
				path = file.getPath();
				mSDK.setExternalFilesDir(path);
				DlnaLog.logDebug("Qimo.Service", "enable # setExternalFilesDir, f=" + file + ", path=" + path);
			}
		}
		catch (Exception e)
		{
			DlnaLog.logException("Qimo.Service", "enable # catch exception: ", e);
		}
	}

	
	/**
	 * Convenience overload: a null device gives type -1 and therefore false.
	 */
	private boolean isDongle(Device device)
	{
		return isDongle(getTypeOfDevice(device));
	}

	/**
	 * Case-insensitive substring test for "lebo", plus an exact, case-sensitive match on "Dlna".
	 * For example, "Lebo Tech" and "Dlna" return true, while "dlna" and an empty value return
	 * false.
	 */
	private boolean isInLocalBlackListByMa(String s)
	{
		boolean flag = false;
		if (TextUtils.isEmpty(s))
			DlnaLog.logWarning("Qimo.Service", " isInBlackListByMa ma is null ");
		else
		if (s.toLowerCase(Locale.US).contains("LEBO".toLowerCase(Locale.US)))
			flag = true;
		else
		if (s.equals("Dlna"))
			flag = true;
		return flag;
	}

	/**
	 * Treats a RenderingControl action count of exactly 35 as one LLD signal: 35 returns true, 34
	 * or 36 false. The check is skipped, returning false, when the limit setting turns it off.
	 */
	private boolean isLldByActionList(Device device)
	{
		if (device == null || !shouldCheckLldByActionList())
		{
			DlnaLog.logWarning("Qimo.Service", " isLldByActionList shouldCheckLldByActionList is false");
			return false;
		}
		int i = device.getRenderingControlActionCount();
		DlnaLog.logWarning("Qimo.Service", " isLldByActionList count is ", String.valueOf(i));
		return i == 35;
	}

	private boolean isLldByLeboDeviceInfoKey(Device device)
	{
		if (device == null || !shouldCheckLldByLeboDeviceInfoKey())
		{
			DlnaLog.logWarning("Qimo.Service", " isLldByLeboDeviceInfoKey shouldCheckLldByLeboDeviceInfoKey is false");
			return false;
		}
		// each key present sets its own decimal digit; all three must be there
		long keyFlags = 0L;
		if (device.hasUidKey())
			keyFlags = LLD_JUDGE_CONDITION_1;
		if (device.hasURLBaseKey())
			keyFlags += LLD_JUDGE_CONDITION_2;
		if (device.hasLeboDeviceInfoKey())
			keyFlags += LLD_JUDGE_CONDITION_3;
		DlnaLog.logWarning("Qimo.Service", " isLldByLeboDeviceInfoKey result is ", String.valueOf(keyFlags));
		// For example, uid and URLBase keys without the device-info key give 11000, which is not
		// 11100, so the check fails.
		return keyFlags == LLD_IS_LEBO_BY_FIRST_THREE_CONDITIONS;
	}

	/**
	 * Re-probes devices saved by setDeviceInfo that are not in the table yet. Runs as a job from
	 * the work-handler schedule. When nothing is saved it turns the schedule off through
	 * mIsShouldDetect.
	 */
	private void localDetect()
	{
		Map<String, ?> deviceInfos = getDeviceInfo();
		if (deviceInfos == null || deviceInfos.isEmpty())
		{
			mIsShouldDetect = false;
			DlnaLog.logDebug("Qimo.Service", " localDetect deviceInfo is empty");
		}
		else
		{
			// Any saved device already in the table turns detection off for later ticks, but the
			// loop still probes the remaining saved devices during this call.
			for (Map.Entry<String, ?>  deviceInfo: deviceInfos.entrySet())
				if (mDeviceDescTable == null || mDeviceDescTable.containsKey(deviceInfo.getKey()))
				{
					mIsShouldDetect = false;
					DlnaLog.logDebug("Qimo.Service", " localDetect mDeviceDescTable has device ");
				} else if (mSDK != null)
				{
					// A null or empty saved value ends the whole pass with return, so entries
					// after it are not probed on this tick.
					if (deviceInfo.getValue() == null)
					{
						DlnaLog.logWarning("Qimo.Service", " entry.getValue is null");
						return;
					}
					String s = String.valueOf(deviceInfo.getValue());
					if (TextUtils.isEmpty(s))
					{
						DlnaLog.logWarning("Qimo.Service", " info is null");
						return;
					}
					// Rebuilds a bare Device from the saved SSDP packet and location so that
					// mSDK.localDetect can probe it at the saved location.
					DetectDeviceInfo detectDeviceInfo = (DetectDeviceInfo)ToolsUtil.String2Object(s);
					Device device = new Device();
					byte ssdpPacketData[] = detectDeviceInfo.getSsdpPacketData();
					if (ssdpPacketData != null)
					{
						SSDPPacket ssdpPacket = new SSDPPacket(ssdpPacketData, ssdpPacketData.length);
						device.setSSDPPacket(ssdpPacket);
						DlnaLog.logDebug("Qimo.Service", " localDetect SSDPPacket is : ", ssdpPacket.toString());
					}
					String location = detectDeviceInfo.getLocation();
					device.setLocation(location);
					mSDK.localDetect(device);
					DlnaLog.logDebug("Qimo.Service", " localDetect location is " + location);
				}

		}
	}

    /**
     * Returns false without a MiShareService; otherwise it returns that service's own answer for
     * the message.
     */
    private boolean miShareProcess(Message message) {
        if (mMiShareService != null) {
            return mMiShareService.handleMessage(message);
        }
        return false;
    }

	/**
	 * Returns true, and replaces mCurrVideo, only for a message whose type is "sync" and control
	 * is "play". Any other message, an empty string, a JSON error or a session mismatch returns
	 * false and leaves the current video alone. Both pushed notifications and CMD_PHONE_SYNC
	 * replies come through here.
	 */
	private boolean parseNotify(String s)
	{
		boolean flag;
		try
		{
			// Arrival time, used below to decide whether the earphone start window has passed.
			long l = System.currentTimeMillis();
			DlnaLog.logDebug("Qimo.Service", new Object[] {
				(new StringBuilder("parseNotify # receive: ")).append(s).toString()
			});
			if (TextUtils.isEmpty(s))
			{
				DlnaLog.logWarning("Qimo.Service", "parseNotify # empty message, ignore");
				return false;
			} else
			{
				JSONObject jsonObject = new JSONObject(s);
				s = jsonObject.optString("type", "");
				String ct = jsonObject.optString("control", "");
				DlnaLog.logDebug("Qimo.Service", (new StringBuilder("parseNotify # ")).append("type=").append(s).append(", control=").append(ct)
						.toString());
				if (s.equals("sync") && ct.equals("play"))
				{
					JSONObject valueJson = jsonObject.getJSONObject("value");
					QimoVideoDesc qimoVideoDesc = new QimoVideoDesc();
					if (valueJson.has("album_id"))
						qimoVideoDesc.albumId = valueJson.optString("album_id", "");
					if (valueJson.has("video_id"))
						qimoVideoDesc.tvId = valueJson.optString("video_id", "");
					if (valueJson.has("res"))
					{
						String resolution = valueJson.optString("res", "");
						// 0x80000000 is Integer.MIN_VALUE, passed as the fallback, so a res value
						// that is not a number sets resolution to MIN_VALUE rather than to a real
						// level.
						if (!TextUtils.isEmpty(resolution))
							qimoVideoDesc.resolution = NumConvertUtils.toInt(resolution, 0x80000000);
						else
							DlnaLog.logWarning("Qimo.Service", "parseNotify # res is null");
					}
					if (valueJson.has("res_list"))
					{
						JSONArray resList = valueJson.getJSONArray("res_list");
						for( int k = 0; k < resList.length(); k++)
							qimoVideoDesc.allResolution.add(Integer.valueOf(resList.getInt(k)));

					}
					if (valueJson.has("audiotrack_list"))
					{
						JSONArray audioTrackList = valueJson.getJSONArray("audiotrack_list");
						for( int i = 0; i < audioTrackList.length(); i++)
							(qimoVideoDesc.allAudioTracks).add(audioTrackList.getString(i));

					}
					// A malformed mv_vs array only empties allViews. Errors in res_list or
					// audiotrack_list instead reach the outer catch and reject the whole
					// notification.
					if (valueJson.has("mv_vs"))
					{
						try
						{
							JSONArray viewList = valueJson.getJSONArray("mv_vs");
							for( int j = 0; j < viewList.length(); j++)
								(qimoVideoDesc.allViews).add(viewList.getString(j));

						}
						catch (JSONException ex)
						{
							qimoVideoDesc.allViews.clear();
						}
					}
					if (valueJson.has("title"))
						qimoVideoDesc.name = valueJson.optString("title", "");
					if (valueJson.has("program_id"))
						qimoVideoDesc.programId = valueJson.optString("program_id", "");
					if (valueJson.has("channel_id"))
						qimoVideoDesc.channelId = valueJson.optString("channel_id", "");
					if (valueJson.has("collection_id"))
						qimoVideoDesc.collectionId = valueJson.optString("collection_id", "");
					// A missing play_state leaves the QimoVideoDesc default. A present but
					// non-numeric value gives 5, the transition state, which the icon logic treats
					// as KEEP_CURRENT.
					if (valueJson.has("play_state"))
						qimoVideoDesc.state = valueJson.optInt("play_state", 5);
					if (valueJson.has("play_duration"))
						qimoVideoDesc.duration = valueJson.optInt("play_duration", -1);
					if (valueJson.has("vip_purchase"))
						qimoVideoDesc.needPurchase = valueJson.optBoolean("vip_purchase", false);
					// audiotrack may be a plain number or "track|extra". Only the part before the
					// first "|" is used, so "2|stereo" gives 2.
					if (valueJson.has("audiotrack"))
					{
						String audioTrackString = valueJson.optString("audiotrack", "");
						if (!audioTrackString.contains("|"))
							qimoVideoDesc.audio_track = valueJson.getInt("audiotrack");
						else if (!TextUtils.isEmpty(audioTrackString))
							qimoVideoDesc.audio_track = NumConvertUtils.toInt(audioTrackString.substring(0, audioTrackString.indexOf("|")), -1);
						else
							DlnaLog.logWarning("Qimo.Service", "parseNotify # audioTrack is null");
					}
					// mv_did is read even when absent; the empty default becomes -1 through toInt.
					qimoVideoDesc.mViewId = NumConvertUtils.toInt(valueJson.optString("mv_did", ""), -1);
					if (valueJson.has("danmaku_state"))
						qimoVideoDesc.danmaku_state = valueJson.getInt("danmaku_state");
					if (valueJson.has("player_rate"))
						qimoVideoDesc.player_rate = valueJson.getDouble("player_rate");
					if (valueJson.has("feature_bitmap"))
						qimoVideoDesc.feature_bitmap = valueJson.getLong("feature_bitmap");
					// Kept in a field rather than on the video, so the last reported version lasts
					// across later notifications that leave it out.
					if (valueJson.has("dongle_ver"))
						mDongleVer = valueJson.optInt("dongle_ver", 0);
					qimoVideoDesc.mStype = valueJson.optInt("stype", 0);
					qimoVideoDesc.danmaku_send = valueJson.optInt("danmaku_send", 0);
					// Once a notification arrives more than 20000 ms after earphone start, the
					// transfer flag and start time are cleared.
					if (mIsInitEarphoneTransfer && l > 20000L + mEarphoneStartTime)
					{
						if (mDongleVer > 513000)
						if (valueJson.has("earphone_state") && valueJson.getInt("earphone_state") != 0)
						if (valueJson.has("earphone_ip"))
						{
							s = valueJson.getString("earphone_ip");
							// 耳机ip地址
							if (s != null && s.equals(NetworkUtil.getIpAddress(QimoApplication.getContext())))
							{

							}
						}

						mEarphoneStartTime = 0L;
						mIsInitEarphoneTransfer = false;
					}
					
					// A key that differs from this phone's id marks the video as
					// STATE_OTHER_DEVICE_MSG (100), which the icon logic maps to hidden. A missing
					// key is only logged and keeps the reported state.
					if (valueJson.has("key"))	{
						s = valueJson.optString("key", "");
						String qiyiId = QyContext.getQiyiId(QyContext.getAppContext());
						if (!qiyiId.equals(s))
						{
							DlnaLog.logDebug("Qimo.Service", (new StringBuilder("parseNotify # mismatched key, ")).append(qiyiId).append(" / ").append(s).toString());
							qimoVideoDesc.state = STATE_OTHER_DEVICE_MSG;
						}
					} else
					{
						DlnaLog.logWarning("Qimo.Service", "parseNotify # has NOT key, ignore");
					}
					// Sessions are compared only when both sides have one. A mismatch drops the
					// message unless the key check has already marked it 100, so a message marked
					// as another sender's still replaces the current video and hides the icon.
					if (valueJson.has("session"))
					{
						s = valueJson.optString("session", "");
						String localSession = getSession();
						if (!TextUtils.isEmpty(localSession))
						{
							if (!localSession.equals(s))
							{
								DlnaLog.logDebug("Qimo.Service", (new StringBuilder("parseNotify # mismatched session, ")).append(localSession).append(" / ").append(s).toString());
								if (qimoVideoDesc.state != STATE_OTHER_DEVICE_MSG)
								{
									DlnaLog.logDebug("Qimo.Service", "parseNotify # ignore ...");
									flag = false;
									return flag;
								}
							}
						} else
						{
							DlnaLog.logDebug("Qimo.Service", "parseNotify # local session id is null");
						}
					}
					if (valueJson.has("boss"))
					{
						String bossValueString = valueJson.getString("boss");
						if (!TextUtils.isEmpty(bossValueString))
						{
							qimoVideoDesc.boss = NumConvertUtils.toInt(bossValueString, -1);
						} else
						{
							DlnaLog.logDebug("Qimo.Service", "parseNotify # boss is null ");
						}
					}
					if (valueJson.has("ctype")) {
						String ctypeValueString = valueJson.getString("ctype");
						if (!TextUtils.isEmpty(ctypeValueString))
						{
							qimoVideoDesc.ctype = NumConvertUtils.toInt(ctypeValueString, -1);
						} else {
							DlnaLog.logDebug("Qimo.Service", "parseNotify # ctype is null ");
						}
					}
					
					// The offline state of the video being replaced is kept on the new one, so
					// readers can tell a change in offline_state from a repeat.
					if (mCurrVideo != null)
						qimoVideoDesc.lastOfflineState = mCurrVideo.offlineState;
					qimoVideoDesc.offlineState = valueJson.optInt("offline_state", -1);
					// The title store holds a single tvId entry, so it is rewritten only when the
					// title changes.
					if (mCurrVideo == null || !TextUtils.equals(mCurrVideo.name, qimoVideoDesc.name))
						saveVideoTitle(qimoVideoDesc.tvId, qimoVideoDesc.name);
					// Must run before mCurrVideo is replaced, because it compares the old video
					// with the new one.
					checkUpdateQimoCastIconState(mCurrVideo, qimoVideoDesc);
					mCurrVideo = qimoVideoDesc;
					DlnaLog.logDebug("Qimo.Service", "parseNotify # ok, " + mCurrVideo.toString());
					// Polling with phone_sync is no longer needed once the receiver reports
					// playing or paused.
					if ((mCurrVideo.state == STATE_PLAYING || mCurrVideo.state == STATE_PAUSED) && mQimoSendPhoneSyncTask != null && mIsSendPhoneSyncTaskRunning)
					{
						mQimoSendPhoneSyncTask.stop();
						mIsSendPhoneSyncTaskRunning = false;
					}
				} else
				{
					DlnaLog.logWarning("Qimo.Service", "parseNotify # is NOT notify message, ignore");
					return false;
				}
			}

		}
		catch (Exception e)
		{
			DlnaLog.logThrowable("Qimo.Service", e);
			DlnaLog.logDebug("Qimo.Service", "parseNotify # parser is false ");
			return false;
		}
		return true;
	}

	/**
	 * Expects {type:"result", value:{result:true, time_stamp:N}}. Any other type, a false result,
	 * a missing field or a parse error gives -1. For example, a result of true with time_stamp
	 * 5000 returns 5000.
	 */
	private final int parseTimestampFromResponse(String s)
	{
		if (TextUtils.isEmpty(s))
		{
			DlnaLog.logError("Qimo.Service", "parseTimestampFromResponse # response is null ");
			return -1;
		}
		try
		{
			JSONObject object = new JSONObject(s);
			if (object.getString("type").equals("result"))
			{
				JSONObject jsonObject = object.getJSONObject("value");
				if (jsonObject.getBoolean("result"))
				{
					return jsonObject.getInt("time_stamp");
				}
				return -1;
			}
		}
		catch (Exception exception)
		{
			DlnaLog.logException("Qimo.Service", (new StringBuilder("parseTimestampFromResponse # String: ")).append(s).append(", exception: ").toString(),
					exception);
			return -1;
		}
		return -1;
	}

	/**
	 * Queues CMD_PHONE_SYNC on the JSON thread. The reply goes through parseNotify like a
	 * notification. While disabled, the request is only logged.
	 */
	private void phoneSync()
	{
		if (mEnabled)
		{
			DlnaLog.logDebug("Qimo.Service", "phoneSync # ");
			Message message = Message.obtain(mHandler, QimoHandler.CMD_PHONE_SYNC);
			mHandler.sendMessage(message);
			return;
		} else
		{   DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
		    return;
		}
	}

	/**
	 * 0 means the plugin's package info could not be read.
	 */
	public static int pluginVersion()
	{
		try
		{
			PackageInfo packageInfo = ContextUtils.getPluginPackageInfo(QimoApplication.getContext());
			if (packageInfo != null)
			{
				DlnaLog.logDebug("Qimo.Service", (new StringBuilder("pluginVersion # pkg:")).append("com.velreren.plugin.qimo").append(", versionCode:")
						.append(packageInfo.versionCode).toString());
				return packageInfo.versionCode;
			}
			DlnaLog.logError("Qimo.Service", (new StringBuilder("pluginVersion # pkg:")).append("com.velreren.plugin.qimo").append(", info is NULL").toString());
		}
		catch (Exception e)
		{
			DlnaLog.logException("Qimo.Service", "pluginVersion # catch Exception: ", e);
		}
		return 0;
	}

	/**
	 * Clears the shared video in place, so references held elsewhere see the reset too.
	 */
	private void resetCurVideo()
	{
		DlnaLog.logDebug("Qimo.Service", "resetCurVideo #");
		mCurrVideo.init();
	}

	/**
	 * Empty addresses are not saved, so the previously stored address stays.
	 */
	private void saveDeviceIpForBiSdk(String ipString)
	{
		DlnaLog.logDebug("Qimo.Service", "saveDeviceIpForBiSdk # ipAddress:", ipString);
		if (!TextUtils.isEmpty(ipString))
			DlnaUtils.setBiTvIp(ipString);
	}

	/**
	 * Broadcast code 3 carries the network state as "true" or "false".
	 */
	private void sendBroadcastNetworkStatus(boolean flag)
	{
		DlnaLog.logDebug("Qimo.Service", (new StringBuilder("send broadcast # network status changed, good=")).append(flag).toString());
		String s = String.valueOf(flag);
		QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(3, s));
	}

	/**
	 * Broadcast code 1. The label passed in is both logged and sent as the event's data.
	 */
	private void sendBroadcastUpdateDevices(String s)
	{
		DlnaLog.logDebug("Qimo.Service", (new StringBuilder("send broadcast # devices sendList first from ")).append(s).toString());
		DlnaLog.logDebug("Qimo.Service", (new StringBuilder("send broadcast # devices (")).append(mCurrentDeviceUUID).append(")").toString());

		QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(1, s));
	}

	/**
	 * Broadcast code 2, with empty data. Listeners read the video state themselves.
	 */
	private void sendBroadcastUpdateVideo()
	{
		DlnaLog.logDebug("Qimo.Service", "send broadcast # video");
		QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(2, ""));
	}

    /**
     * Sends the stopaudioclient command and waits for the reply. Returns true only when the
     * reply's value.result is true. A null or empty reply, a reply without a result, a JSON build
     * error or a missing SDK all give false, and every caller then leaves earphone mode on.
     */
    private boolean sendMsgStopEar() {
        try {
            JSONStringer jsons = new JSONStringer();
            jsons.object();
            jsons.key("type").value("stopaudioclient");
            jsons.key("control").value("unknown");
            jsons.key("version").value("reserved");
            jsons.endObject();

            if (mSDK != null) {
                String response = mSDK.sendMessage(jsons.toString(), true);
                if (response == null) {
                    return false;
                } else if (!TextUtils.isEmpty(response)) {
                    JsonResponseParser parser = new JsonResponseParser(response);
                    if (parser.isSuccess()) {
                        DlnaLog.logDebug("Qimo.Service", "sendMsgStopEar # is success");
                        return true;
                    }
                } else {
                    DlnaLog.logDebug("Qimo.Service", "sendMsgStopEar # is failed");
                }
            }
        } catch (JSONException e) {
            DlnaLog.logThrowable("Qimo.Service", e);
        }
        return false;
    }

    /**
     * Created once and restarted on each call. Each tick calls phoneSync, so after a push to a
     * device that is not an old model the receiver is polled until it reports state.
     */
    private void sendQimoPhoneSync() {
        if (mQimoSendPhoneSyncTask == null) {
            mQimoSendPhoneSyncTask = new CountDownTimerHelper(new CountDownTimerHelper.CountDownListener() {
                @Override
                public void onCountDown(int remainSecond) {
                    phoneSync();
                    // The running flag is cleared on the tick whose remaining count equals 10.
                    // parseNotify clears it earlier, and stops the task, once a notification
                    // reports playing or paused.
                    if(remainSecond == 10) {
                        mIsSendPhoneSyncTaskRunning = false;
                    }
                }
            }, 1000, 10);
        }

        mQimoSendPhoneSyncTask.restart();
        mIsSendPhoneSyncTaskRunning = true;
    }

    /**
     * Reports one device-search failure string as a pingback.
     */
    private void sendSearchFailedPingback(String searchFailedStr) {
        HashMap<String, String> pingbackMap = new HashMap<>();
        pingbackMap.put("searchFailedStr", searchFailedStr);
        QimoPingbackManager.deliverPingback(QimoPingbackManager.ACTION_QIMO_SEARCH_DEVICE_PINGBACK, pingbackMap);
    }

    /**
     * Sends both the notify event carrying mCurrVideo and the video broadcast (code 2), in that
     * order.
     */
    private void sendUpdateVideo() {
        DlnaLog.logDebug("Qimo.Service", " sendUpdateVideo # pluginId:" + mDataCenter.getCallerPackage());
        QimoEventSender.sendNotifyMessageEvent(mCurrVideo);
        sendBroadcastUpdateVideo();
    }

    /**
     * Writes with apply. The logged read-back comes from the in-memory preferences, so it already
     * shows the new value.
     */
    public static void setDebugConfig(Context context, boolean debug_on) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("ConfigMisc", Context.MODE_PRIVATE).edit();
            editor.putBoolean("Config_Qimo_Debug", debug_on);
            editor.apply();
            System.out.println("Qimo.ServiceQimoConfig/setDebugConfig # on=" + debug_on + "/" + getDebugConfig(context));
        }
    }

    public void setDebugConfig(boolean debug_on) {
        setDebugConfig(this, debug_on);
    }

    /**
     * The saved uuid is the one that deviceAdded tries to reconnect to whenever a device appears.
     */
    private void setQimoDeviceConfig(String device) {
        DlnaUtils.setConfigCurrentDevice(device);
        DlnaLog.logDebug("Qimo.Service", "QimoConfig/setQimoDeviceConfig # " + device);
    }

    /**
     * With pushv4's arguments, tvId "t1", albumId "a1" and resolution 4 give "t1_a1_4-" followed
     * by the current milliseconds. The time suffix makes two pushes of the same video get
     * different sessions.
     */
    private void setSession(String callerId, String callerPlugin, String random) {
        StringBuilder sb = new StringBuilder();
        sb.append(callerId).append("_").append(callerPlugin).append("_").append(random).append("-").append(System.currentTimeMillis());
        mPushSession.set(sb.toString());
        DlnaLog.logDebug("Qimo.Service", "setSession # " + sb.toString());
    }

    /**
     * Reads the first element of the server limit setting as an int and tests bit 1. Missing or
     * empty settings allow the check, and a non-number parses to 0 and disables it. For example,
     * "3" gives 3 & 1 = 1, which allows it.
     */
    private boolean shouldCheckLldByActionList() {
        String[] limitSale = DlnaUtils.getLimitLldSignal();
        if (limitSale == null || limitSale.length == 0) {
            return true;
        } else {
            DlnaLog.logWarning("Qimo.Service", " shouldCheckLldByActionList key is ", limitSale[0]);
            if (TextUtils.isEmpty(limitSale[0])) {
                return true;
            }
            return (NumConvertUtils.toInt(limitSale[0], 0) & 1) != 0;
        }
    }

    /**
     * Same source as shouldCheckLldByActionList, but masked with decimal 10 (binary 1010). "3"
     * gives 3 & 10 = 2, which allows the check, and "1" gives 1 & 10 = 0, which skips it.
     */
    private boolean shouldCheckLldByLeboDeviceInfoKey() {
        String[] limitSale = DlnaUtils.getLimitLldSignal();
        if (limitSale == null || limitSale.length == 0) {
            return true;
        } else {
            DlnaLog.logWarning("Qimo.Service", " shouldCheckLldByLeboDeviceInfoKey key is ", limitSale[0]);
            if (TextUtils.isEmpty(limitSale[0])) {
                return true;
            }
            return (NumConvertUtils.toInt(limitSale[0], 0) & 10) != 0;
        }
    }

    /**
     * Called from onDestroy only when init had succeeded. A failure is logged and does not stop
     * the teardown.
     */
    private void unInitMiSdk() {
        try {
            MiCast.getInstance().unInit();
            DlnaLog.logDebug("DLNA", "Qimo.Service", " unInitMiSdk uninit success ");
        } catch (MiCastException e) {
            e.printStackTrace();
            DlnaLog.logDebug("DLNA", "Qimo.Service", " unInitMiSdk uninit failed ");
        }
    }

    /**
     * Compares the URI the DLNA device is playing with the "path" saved by setAndSaveCurVideoID.
     * The same URI sends 1 and a different URI sends 0. An empty URI or a failed query sends 1,
     * and a missing DlnaService sends 0.
     */
    private void updateDlnaCastIconStateByVideoUri() {
        DlnaLog.logDebug("Qimo.Service", " checkDlnaCastIconStateByVideoUri #");
        if (mDlna == null) {
            DlnaLog.logDebug("Qimo.Service", " checkDlnaCastIconStateByVideoUri # DlnaServiceProxy is null, CastIcon should not show");
            mCastIconProcessor.sendCastIconResultEvent(0);
            return;
        }

        mDlna.dlnaGetVideoUri(new IQimoResultListener() {
                                  @Override
                                  public void onQimoResult(QimoActionBaseResult result) {
                                      DlnaLog.logDebug("Qimo.Service", " checkDlnaCastIconStateByVideoUri # result got");
                                      if (result instanceof QimoActionStringResult && result.isSuccess()) {
                                          QimoActionStringResult sr = (QimoActionStringResult) result;
                                          String videoUri = sr.getResultString();
                                          SharedPreferences pre = getSharedPreferences("DlnaVideoInfo", MODE_PRIVATE);
                                          String lastPushedVideoUri = pre.getString("path", null);
                                          DlnaLog.logError("Qimo.Service", "videoUri:", videoUri);
                                          DlnaLog.logError("Qimo.Service", "lastPushedVideoUri:", lastPushedVideoUri);
                                          if (!TextUtils.isEmpty(videoUri)) {
                                              if (TextUtils.equals(videoUri, lastPushedVideoUri)) {
                                                  DlnaLog.logDebug("Qimo.Service", " checkDlnaCastIconStateByVideoUri # same videoUri, CastIcon should show");
                                                  mCastIconProcessor.sendCastIconResultEvent(1);
                                              } else {
                                                  DlnaLog.logDebug("Qimo.Service", " checkDlnaCastIconStateByVideoUri # different videoUri, CastIcon should not show");
                                                  mCastIconProcessor.sendCastIconResultEvent(0);
                                              }
                                          } else {
                                              DlnaLog.logDebug("Qimo.Service", " checkDlnaCastIconStateByVideoUri # get empty videoUri, CastIcon should show");
                                              mCastIconProcessor.sendCastIconResultEvent(1);
                                          }
                                          return;
                                      } else {
                                          DlnaLog.logWarning("Qimo.Service", " checkDlnaCastIconStateByVideoUri # get videoUri failed, CastIcon should show");
                                          mCastIconProcessor.sendCastIconResultEvent(1);
                                      }
                                  }
                              }
        );
    }

    /**
     * Click, seek, home, menu, volume, seeking, zoom and sync-seeking go to mQuickCmdHandler, so
     * they do not wait behind request/response commands. Without a connected device the call is
     * only logged.
     */
    public void actionClick() {
        DlnaLog.logDebug("Qimo.Service", "actionClick # ");
        if (hasConnectedDevice()) {
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, QimoHandler.CMD_CLICK));
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionClick # dev is null");
        }
    }

    /**
     * Fling, scroll, long press and go-back go to mHandler, the JSON thread, so they wait behind
     * any pending request/response command.
     */
    public void actionFly(float x, float y) {
        DlnaLog.logDebug("Qimo.Service", "actionFly # " + x + ", " + y);
        if (hasConnectedDevice()) {
            ParamCmdFling param = new ParamCmdFling();
            param.x = x;
            param.y = y;
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_FLING, param);
            mHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionFly # dev is null");
        }
    }

    public void actionLongPress() {
        DlnaLog.logDebug("Qimo.Service", "actionLongPress # ");
        if (hasConnectedDevice()) {
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_LONGPRESS);
            mHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionLongPress # dev is null");
        }
    }

    public void actionScroll(float x, float y) {
        DlnaLog.logDebug("Qimo.Service", "actionScroll # " + x + ", " + y);
        if (hasConnectedDevice()) {
            ParamCmdScroll param = new ParamCmdScroll();
            param.x = x;
            param.y = y;
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_SCROLL, param);
            mHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionScroll # dev is null");
        }
    }

    /**
     * forward selects key code 3 (right) or 2 (left) in the handler, and value is sent as the JSON
     * seek amount.
     */
    public void actionSeek(float value, boolean forward) {
        DlnaLog.logDebug("Qimo.Service", "actionSeek # " + value + ", forward " + forward);
        if (hasConnectedDevice()) {
            ParamCmdSeek param = new ParamCmdSeek();
            param.value = value;
            param.forward = forward;
            Message msg = Message.obtain(mQuickCmdHandler, QimoHandler.CMD_SEEK, param);
            mQuickCmdHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionSeek # dev is null");
        }
    }

    public void actionShowHomeScreen() {
        DlnaLog.logDebug("Qimo.Service", "actionShowHomeScreen # ");
        if (hasConnectedDevice()) {
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, QimoHandler.CMD_HOMESCREEN));
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionShowHomeScreen # dev is null");
        }
    }

    /**
     * In earphone mode the handler changes the phone's own volume by 2 instead of sending a
     * command to the device.
     */
    public void actionVolume(boolean up) {
        DlnaLog.logDebug("Qimo.Service", "actionVolume # up " + up);
        if (hasConnectedDevice()) {
            ParamCmdVolume param = new ParamCmdVolume();
            param.up = up;
            Message msg = Message.obtain(mQuickCmdHandler, QimoHandler.CMD_VOLUME, param);
            mQuickCmdHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionVolume # dev is null");
        }
    }

    /**
     * Records the found-time before the duplicate check, but only once per descriptor object. A
     * second descriptor for a known uuid is not stored and returns false, so the first entry wins
     * until updateDeviceInDeviceTable replaces it.
     */
    public boolean addDeviceIntoDeviceTable(QimoDevicesDescInPlugin qimoDevicesDesc) {
        if (qimoDevicesDesc == null) {
            return false;
        }
        if (!mDevicesFoundTime.containsKey(qimoDevicesDesc)) {
            mDevicesFoundTime.put(qimoDevicesDesc, getFoundTime());
        }

        if (mDeviceDescTable.containsKey(qimoDevicesDesc.uuid)) {
            return false;
        }
        mDeviceDescTable.put(qimoDevicesDesc.uuid, qimoDevicesDesc);
        return true;
    }

    /**
     * 基于已搜索到设备内容，生成pingback支持上报字段内容
     * @param pingbackMap pingback 字段map 内部会根据 bmeidsdkOnly 选择上报的字段名
     */
    public void addDevicesStatisticsToPingbackMap(@NonNull Map<String, String> pingbackMap, boolean bmeidsdkOnly) {
        int qimoNum = 0;
        int dlnaNum = 0;
        int llbNum = 0;
        Set<String> dlnarNumSet = new HashSet<>();//去除重复的ip地址后的个数
        // Iterates under the Hashtable's own monitor. Only DLNA entries that are not cloud devices
        // count toward dlnarNum, as distinct IP addresses. For example, two local renderers on one
        // IP plus one cloud device give dlnaNum 3 and dlnarNum 1.
        synchronized (mDeviceDescTable) {
            for (QimoDevicesDescInPlugin deviceDesc : mDeviceDescTable.values()) {
                if (isQimoDevice(deviceDesc.type)) {
                    qimoNum++;
                } else if (isDLNADevice(deviceDesc.type)) {
                    dlnaNum++;
                    if (!deviceDesc.isCloudDevice()) {
                        dlnarNumSet.add(deviceDesc.ipAddr);
                        if (ToolsUtil.isLeboDlnaDevice(deviceDesc)) {
                            llbNum++;
                        }
                    }
                }
            }
        }
        // -1 unless a device is connected and its descriptor object has a recorded found-time.
        Long time = -1L;
        QimoDevicesDescInPlugin lastTime = getConnectedDevice();
        if (lastTime != null){
            time = mDevicesFoundTime.get(lastTime);
        }
        if (time == null) {
            time = -1L;
        }
        // The same five numbers go under camel-case keys for push pingbacks, and under lower-case
        // keys with "tm" when bmeidsdkOnly is set.
        if (!bmeidsdkOnly) {
            pingbackMap.put("qimoNum", String.valueOf(qimoNum));
            pingbackMap.put("dlnaNum", String.valueOf(dlnaNum));
            pingbackMap.put("dlnarNum", String.valueOf(dlnarNumSet.size()));
            pingbackMap.put("llbNum", String.valueOf(llbNum));
            pingbackMap.put("foundTm", String.valueOf(time));
        } else {
            pingbackMap.put("qimonum", String.valueOf(qimoNum));
            pingbackMap.put("dlnanum", String.valueOf(dlnaNum));
            pingbackMap.put("dlnarnum", String.valueOf(dlnarNumSet.size()));
            pingbackMap.put("llbnum", String.valueOf(llbNum));
            pingbackMap.put("tm", String.valueOf(time));
        }
        DlnaLog.logError("Qimo.Service", "deliverPingback # qimoNum:" + qimoNum + ",dlnaNum:" + dlnaNum + ",foundTm:" + time
                + ",dlnarNum:" + dlnarNumSet.size() + ",llbNum:" + llbNum);
    }

    /**
     * Needs a connected device. Menu is sent on the quick-command thread.
     */
    public void callMenu() {
        if (hasConnectedDevice()) {
            DlnaLog.logDebug("Qimo.Service", "callMenu # dev=" + mCurrentDeviceUUID + mCurrVideo.toShortString());
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, QimoHandler.CMD_MENU));
        } else {
            DlnaLog.logWarning("Qimo.Service", " callMenu # dev is null");
        }
    }

    /**
     * Checks in order: listener, path, uuid (falling back to the current device), then the running
     * task. Cancelling needs both the uuid and the path to match the running upload. Every outcome
     * is reported through the listener on the caller's thread.
     */
    public void cancelUploadApkToYunos(String uuid, String path, IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "listener is null!");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "apkPath is empty!");
            listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_APK_FILE_NOT_FOUND));
            return;
        }
        if (TextUtils.isEmpty(uuid)) {
            if (TextUtils.isEmpty(mCurrentDeviceUUID)) {
                DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "uuid is empty!");
                listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_TARGET_DEVICE_NOT_FOUND));
                return;
            }
            uuid = mCurrentDeviceUUID;
        }
        if (!mYunosUploader.isTaskRunning()) {
            DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "Upload finished!");
            listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_TASK_DONE_CANCEL));
        } else if (TextUtils.equals(uuid, mYunosUploader.getCurrentUuid()) && TextUtils.equals(path, mYunosUploader.getApkPath())) {
            mYunosUploader.cancelUploadApk();
            listener.onQimoResult(new QimoActionBaseResult(0));
        } else {
            DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "Not Current Task!");
            listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_TASK_CHANGED_CANCEL));
        }
    }

    /**
     * Any change-track request still waiting in the queue is removed first, so only the newest is
     * sent; the removed request's callback is never called.
     */
    public void changeAudioTrack(int track, IQimoResultListener callback) {
        if (hasConnectedDevice()) {
            ParamSetVolume param = new ParamSetVolume();
            param.volume = track;
            param.callbackHost = callback;
            DlnaLog.logDebug("Qimo.Service", "changeAudioTrack # " + track);
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_CHANGE_AUDIO_TRACK, param);
            mHandler.removeMessages(QimoHandler.CMD_CHANGE_AUDIO_TRACK);
            mHandler.sendMessage(msg);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " changeAudioTrack # dev is null");
    }

    /**
     * value must be a JSON object string, since the handler parses it into the command and reports
     * false on a parse error. While disabled, the callback gets FAIL at once.
     */
    public void changeDanmakuConfig(String value, IQimoResultListener callback) {
        if (this.mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "changeDanmakuConfig # ");
            ParamMsg param = new ParamMsg();
            param.value = value;
            param.callback = callback;
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_CHANGE_DANMAKU_CONFIG, param);
            mHandler.sendMessage(msg);
        } else {
            if (callback != null) {
                callback.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
        }
    }

    /**
     * value is the speed in hundredths, sent as getFloatSpeedString(value); for example 150 is
     * sent as "1.5". Pending speed requests are dropped, like in changeAudioTrack.
     */
    public void changePlaySpeed(int value, IQimoResultListener callback) {
        if (hasConnectedDevice()) {
            ParamSetVolume param = new ParamSetVolume();
            param.volume = value;
            param.callbackHost = callback;
            DlnaLog.logDebug("Qimo.Service", "changePlaySpeed # " + value);
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_CHANGE_PLAY_SPEED, param);
            mHandler.removeMessages(QimoHandler.CMD_CHANGE_PLAY_SPEED);
            mHandler.sendMessage(msg);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " changePlaySpeed # dev is null");
    }

    /**
     * Replaces any queued resolution change; the replaced request's callback is never called.
     */
    public void changeResolutoin(String resolution, IQimoResultListener callback) {
        if (hasConnectedDevice()) {
            ParamChangeResolution param = new ParamChangeResolution();
            param.resolution = resolution;
            param.callback = callback;
            DlnaLog.logDebug("Qimo.Service", "changeResolutoin # " + resolution);
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_CHANGE_RES, param);
            mHandler.removeMessages(QimoHandler.CMD_CHANGE_RES);
            mHandler.sendMessage(msg);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " changeResolutoin # dev is null");
    }

    /**
     * view is sent as vision_id. It travels in a ParamSetVolume, whose volume field carries it.
     */
    public void changeView(int view, IQimoResultListener callback) {
        if (this.mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "changeView # ");
            ParamSetVolume param = new ParamSetVolume();
            param.volume = view;
            param.callbackHost = callback;
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_CHANGE_VIEW, param);
            mHandler.sendMessage(msg);
        } else {
            if (callback != null) {
                callback.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
        }
    }

    /**
     * Answers SUCCESS immediately only when the uuid is already current and getConnectedDevice
     * still resolves it. Otherwise it queues a real connect, even for the same uuid.
     */
    public boolean connectByUUID4Host(String uuid, @NonNull IQimoResultListener callbackHost) {
        DlnaLog.logError("Qimo.Service", "connectByUUID4Host # ", uuid, "(" + mCurrentDeviceUUID + ")");
        if (TextUtils.isEmpty(uuid) || !uuid.equals(mCurrentDeviceUUID) || getConnectedDevice() == null) {
            DlnaLog.logErrorMessage("Qimo.Service", "connect4Host # device:"+uuid);
            return connect4Host(uuid, callbackHost);
        }
        DlnaLog.logError("Qimo.Service", "connectByUUID4Host # ", uuid, " already connected, return!");
        callbackHost.onQimoResult(QimoActionBaseResult.SUCCESS);
        return true;
    }

    /**
     * Unlike the host variant, an equal uuid counts as connected without checking that the device
     * is still in the table. A null uuid is queued, and the handler then drops it without calling
     * back.
     */
    public boolean connectByUUID4Plugin(String uuid, IQimoResultListener callbackPlugin) {
        DlnaLog.logErrorMessage("Qimo.Service", "connectByUUID4Plugin # ", uuid, "(" + mCurrentDeviceUUID + ")");
        if (uuid != null && uuid.equals(mCurrentDeviceUUID)) {
            if (callbackPlugin != null) {
                callbackPlugin.onQimoResult(QimoActionBaseResult.SUCCESS);
            }
            return true;
        }
        return connect4Plugin(uuid, callbackPlugin);
    }

    /**
     * These capability checks return false when no device is connected or the connected device
     * does not resolve.
     */
    public boolean currentDeviceCanChangeDanmakuConfig() {
        QimoDevicesDescInPlugin dev = getConnectedDevice();
        if (dev != null) {
            return dev.canChangeDanmakuConfig();
        }
        return false;
    }

    public boolean currentDeviceCanEarphone() {
        QimoDevicesDescInPlugin dev = getConnectedDevice();
        if (dev != null) {
            return dev.canEarphone();
        }
        return false;
    }

    public boolean currentDeviceCanPlaySpeed() {
        QimoDevicesDescInPlugin dev = getConnectedDevice();
        if (dev != null) {
            return dev.canChangePlaySpeed();
        }
        return false;
    }

    /**
     * Runs as a serial job, so it stays in order with enable calls queued from the network
     * callback and the daemon timer.
     */
    public void disable() {
        DlnaLog.logDebug("Qimo.Service", "disable " + toString() + " # ");

        JobManagerUtils.postSerial(new Runnable() {
            @Override
            public void run() {
                // A second disable queued before any enable does nothing.
                if (!QimoService.this.mEnabled) {
                    DlnaLog.logDebug("Qimo.Service", "disable # Again!");
                    return;
                }
                DlnaLog.logDebug("Qimo.Service", "disable # ");
                mCurrentDeviceUUID = null;
                QimoService.this.mEnabled = false;
                clearDeviceTable("disable");
                QimoService.this.mSdkStartTime = -1;
                QimoService.this.mIsShouldDetect = false;
                QimoService.this.mDetectCount = 0;

                DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.stop() begin");
                try {
                    // The earphone stop message goes out before mSDK.stop().
                    // The earphone flags are cleared only when the receiver acknowledges it.
                    if (isEarphoneOn) {
                        boolean earStopPlayerSuc = sendMsgStopEar();
                        if (earStopPlayerSuc) {
                            isEarphoneOn = false;
                            mIsInitEarphoneTransfer = false;
                        }
                    }
                    mSDK.stop();
                } catch (Exception e) {
                    DlnaLog.logException("Qimo.Service", "handleMessage # sdk.stop(), exception of stop:", e);
                }
                DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.stop() done");
                sendBroadcastUpdateDevices("handleMessage # sdk.stop");
            }
        }, "Qimo.Service");
    }

    /**
     * mCurrentDeviceUUID is cleared before the SDK calls, so readers stop seeing a connection even
     * if one of the calls throws. Nothing happens when the service is disabled or nothing is
     * connected.
     */
    public void disconnect() {
        DlnaLog.logDebug("Qimo.Service", "disconnect # ...");
        if (mEnabled && hasConnectedDevice()) {
            this.mCurrentDeviceUUID = null;
            try {
                if (mIsMiSdkInit) {
                    miShareSetCurrentDevice(null);
                }
                dlnaSetCurrentDevice(null);
                mSDK.setCurrentDevice(null, false);
            } catch (Exception e) {
                DlnaLog.logException("Qimo.Service", "disconnect # catch EXCEPTION: ", e);
            }
        }
    }

    /**
     * Each dlna* call goes to MiShareService when the Mi SDK is up and the connected device is a
     * smart box. Otherwise it goes to DlnaService, or returns FAIL when that is missing. A null
     * listener ends the call silently.
     */
    public void dlnaGetPosition(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }

        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.getPosition(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaGetPosition(listener);
    }

    /**
     * Unlike the other dlna* calls, the MiShare route is taken before the null-listener check, so
     * MiShareService may receive a null listener.
     */
    public void dlnaGetState(IQimoResultListener listener) {
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.getState(listener);
            return;
        }
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }

        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaGetState(listener);
    }

    public void dlnaGetVolume(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.getVolume(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaGetVolume(listener);
    }

    public void dlnaPause(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.pause(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaPause(listener);
    }

    public void dlnaPlay(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.play(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaPlay(listener);
    }

    /**
     * The ctype is recorded on mCurrVideo on both routes before the push starts, so later
     * pingbacks and callbacks report it.
     */
    public void dlnaPush(QimoPushData qimopushdata, IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        QimoDevicesDesc device = getConnectedDevice();
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(device))) {
            setCurVideoCType(qimopushdata.getCtype());
            mMiShareService.pushVideo(qimopushdata, device.uuid, listener);
            DlnaLog.logWarning("QimoService Dlna", " miShare push");
            return;
        }
        if (mDlna == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        setCurVideoCType(qimopushdata.getCtype());
        mDlna.dlnaPushVideo(qimopushdata, listener);
    }

    /**
     * Always goes to DlnaService, with no MiShare route, and passes an empty string for the extra
     * argument.
     */
    public void dlnaPushUrl(String url, String url_low, String url_high, String title, int timems,
                            IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaPushUrl(url, url_low, url_high, title, timems, "", listener);
    }

    public void dlnaSeek(int position, IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }

        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.seek(position, listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaSeek(position, listener);

    }

    public void dlnaSetVolume(int level, IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.setVolume(level, listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "Dlna Service is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaSetVolume(level, listener);
    }

    public void dlnaStop(IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("QimoService Dlna", "listener is null!");
            return;
        }
        if (mIsMiSdkInit && (DeviceUtils.isSmartBox(getConnectedDevice()))) {
            mMiShareService.stop(listener);
            return;
        }
        DlnaService dlnaserviceproxy = mDlna;
        if (dlnaserviceproxy == null) {
            DlnaLog.logWarning("QimoService Dlna", "DlnaServiceProxy is null!");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        dlnaserviceproxy.dlnaStop(listener);
    }

    public void earphoneForceSync() {
        DlnaLog.logDebug("Qimo.Service", "Earphone # notifyForceSync");
        mHandler.sendEmptyMessage(QimoHandler.CMD_SYNC_EARPHONE);
    }

    public void earphoneRequestAudio() {
        DlnaLog.logDebug("Qimo.Service", "Earphone # earphoneRequestAudio");
        mHandler.sendEmptyMessage(QimoHandler.CMD_REQUESR_AUDIO_EARPHONE);
    }

    /**
     * Sets earphone mode on the JSON thread. While disabled, the listener gets FAIL at once.
     */
    public void earphoneStart(IQimoResultListener listener) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "Earphone # start");
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_START_EARPHONE, listener);
            mHandler.sendMessage(msg);
        } else {
            if (listener != null)
                listener.onQimoResult(QimoActionBaseResult.FAIL);
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * The handler answers the listener on the main looper with whether the device acknowledged the
     * stop.
     */
    public void earphoneStop(IQimoResultListener listener) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "Earphone # stop");
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_STOP_EARPHONE, listener);
            mHandler.sendMessage(msg);
        } else {
            if (listener != null)
                listener.onQimoResult(QimoActionBaseResult.FAIL);
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Runs as a serial job even when already enabled, so it always resets the device table, the
     * current uuid and the start time before starting the SDK again.
     */
    public void enable() {
        DlnaLog.logDebug("Qimo.Service", "enable " + this.toString() + " # ");
        JobManagerUtils.postSerial(new Runnable() {
            public void run() {
                DlnaLog.logDebug("Qimo.Service", "enable");
                mEnabled = true;
                mIsShouldDetect = true;

                mCurrentDeviceUUID = null;
                clearDeviceTable("enable");
                mSdkStartTime = System.currentTimeMillis();
                mSDK.setDeviceChangeListener(mDeviceChangedListener);
                mSDK.setReceiveNotifyMessageListener(mVideoChangedListener);
                mSDK.setAddDeviceFailedListener(mSearchDeviceFailedListener);
                NetworkMonitor.getInstance().addNetworkStatusListener(mNetworkStatusListener);
                mWlanMacAddress = NetWorkTypeUtils.getWlanMacAddress(getApplicationContext());
                DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.start() begin");
                // Up to three start attempts, 1 s apart after each failure. After success tryCount
                // holds the number of failed attempts before it; if all three fail it is 3 and the
                // rest of the job still runs.
                int tryCount = 0;

                // Try to start the SDK at most three times
                while (tryCount < 3) {
                    try {
                        mCurrentDeviceUUID = null;
                        DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.start() start !");
                        boolean enableDlnaPushBox =  DlnaUtils.isUserDlnaDevice();
                        DlnaLog.logDebug("Qimo.Service", "enableDlnaPushBox =" + enableDlnaPushBox);
                        mSDK.start(enableDlnaPushBox);
                        DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.start() complete !");
                        break;
                    } catch (Exception e) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception sleepException) {
                            DlnaLog.logException("Qimo.Service",
                                    "handleMessage # sdk.start(), exception of sleep:",
                                    sleepException);
                        }
                        DlnaLog.logException("Qimo.Service",
                                "handleMessage # sdk.start(), exception of start:", e);
                    }
                    ++tryCount;
                }

                DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.start() done, " + tryCount);

                // Starts the local re-detection schedule 60000 ms after this enable.
                if (mWorkHandler != null) {
                    mWorkHandler.sendEmptyMessageDelayed(1, 60000L);
                }

                // Sent even if the SDK failed to start, so listeners refresh to the now empty
                // list.
                sendBroadcastUpdateDevices("handleMessage # sdk.start");
            }
        }, "Qimo.Service");
    }

    /**
     * Searches the SDK's live device list, not the table. Cloud entries and MiShare uuids that
     * exist only in the table are therefore not found. Returns null for an empty id.
     */
    public Device find(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceList dl = mSDK.getDeviceList();
            for (int i = 0; i < dl.size(); ++i) {
                Device dev = dl.getDevice(i);
                if (deviceId.equals(dev.getUUID())) {
                    DlnaLog.logDebug("Qimo.Service", "find # get device ", deviceId);
                    return dev;
                }
            }
        }
        DlnaLog.logDebug("Qimo.Service", "find # get device null uuid is : ", deviceId);
        return null;
    }

    public ICallerPackageNameChangedListener getCallerPackageNameChangedListener() {
        return this.mCallerPackageNameChangedListener;
    }

    /**
     * Picks the icon logic by device family. Types in none of the three families give
     * KEEP_CURRENT, and no connected device gives 0.
     */
    public int getCastIconState() {
        QimoDevicesDesc dev = this.getConnectedDevice();
        if (dev == null) {
            DlnaLog.logWarning("Qimo.Service", " getShouldShowSmallWindow # dev is null, return DLNA_NO_SHOW_ICON");
            return 0;
        }

        if (isQimoDevice(dev.type)) {
            return getQimoCastIconState();

        } else if (isDLNADevice(dev.type)) {
            return getDlnaCastIconState();
        } else if (isMiShareDevice(dev.type)) {
            return getMiShareDeviceIconState();
        }

        return CAST_ICON_STATE_KEEP_CURRENT;
    }

    /**
     * 0 for Qimo devices, 1 for DLNA or MiShare devices, and -1 when nothing is connected or the
     * type fits neither.
     */
    public int getCastProtocol() {
        QimoDevicesDesc currentDevicesDesc = getConnectedDevice();
        if (currentDevicesDesc == null) {
            return -1;
        }
        if (isQimoDevice(currentDevicesDesc.type)) {
            return 0;
        } else if (isDLNADevice(currentDevicesDesc.type) ||
                                                       isMiShareDevice(currentDevicesDesc.type)) {
            return 1;
        }

        return -1;
    }

    /**
     * Needs mEnabled and a current uuid. The MiShare list is checked first. Otherwise the table
     * entry is used, and for Qimo types the SDK's control target must also match, or null is
     * returned. The returned descriptor is marked connected in place.
     */
    public QimoDevicesDescInPlugin getConnectedDevice() {
        DlnaLog.logError("Qimo.Service", "getConnectedDevice # enable=" + mEnabled
                                                              + ", current=" + mCurrentDeviceUUID);
        if (mEnabled && (!TextUtils.isEmpty(mCurrentDeviceUUID))) {

            // If the Mi SDK list is non-empty but lacks the uuid, the search falls through to the
            // device table.
            if (mIsMiSdkInit && (mCastNotify != null)) {
                Hashtable<String, QimoDevicesDescInPlugin> miSDKDeviceList = mCastNotify
                        .getMiSdkDeviceList();
                if (!miSDKDeviceList.isEmpty()) {
                    if (miSDKDeviceList.containsKey(mCurrentDeviceUUID)) {
                        QimoDevicesDescInPlugin qimoDev = miSDKDeviceList
                                .get(mCurrentDeviceUUID);
                        qimoDev.connected = true;
                        DlnaLog.logError("Qimo.Service", "getConnectedDevice # ",
                                qimoDev.toString());
                        return qimoDev;
                    }
                    
                }
            } else {
                DlnaLog.logDebug("Qimo.Service", "getConnectedDevice # is not open mishare sdk");
            }
            
            for (QimoDevicesDescInPlugin qimomsg : getDeviceList(DEVICE_CATEGORY_ALL)) {
                if (mCurrentDeviceUUID.equals(qimomsg.uuid)) {

                    if (isQimoDevice(qimomsg.type)) {
                        if (mCurrentDeviceUUID
                                .equals(getCurrentSdkQimoDeviceUuid())) {
                            qimomsg.connected = true;
                            DlnaLog.logError("Qimo.Service",
                                    "getConnectedDevice # ",
                                    qimomsg.toString());
                            return qimomsg;
                        } else {
                            DlnaLog.logError("Qimo.Service",
                                    "getConnectedDevice # SDK Qimo Device is different!");
                            return null;
                        }
                    } else {
                        qimomsg.connected = true;
                        DlnaLog.logError("Qimo.Service",
                                "getConnectedDevice # ", qimomsg.toString());
                        return qimomsg;
                    }
                }
            }

            return null;
        }
        return null;
    }

    /**
     * "{}" when nothing is connected.
     */
    public String getConnectedDeviceJsonSerialized() {
        String ret = "{}";
        QimoDevicesDescInPlugin dev = this.getConnectedDevice();
        if (dev != null) {
            ret = dev.toJsonString();
        }
        return ret;
    }

    /**
     * -1 when nothing is connected.
     */
    public int getConnectedDeviceType() {
        QimoDevicesDesc dev = this.getConnectedDevice();
        if (dev == null) {
            return -1;
        }

        return dev.type;
    }

    /**
     * Returns the field as it stands, even if the device is no longer in the table.
     */
    public String getConnectedDeviceUUID() {
        return mCurrentDeviceUUID;
    }

    /**
     * Looks up the current tvId in the single-entry JSON written by saveVideoTitle. An empty
     * string means no saved title, no current video, a different tvId, or bad JSON.
     */
    public String getCurrentVideoTitle() {
        String titleJson = DlnaUtils.getTvidTitleJson();
        DlnaLog.logDebug("Qimo.Service", " getCurrentVideoTitle # titleJson:", titleJson);
        if (TextUtils.isEmpty(titleJson)) {
            DlnaLog.logWarning("Qimo.Service", " getCurrentVideoTitle # titleJson is empty, return empty.");
            return "";
        }
        if (mCurrVideo == null) {
            DlnaLog.logWarning("Qimo.Service", " getCurrentVideoTitle # mCurrVideo is null, return empty.");
            return "";
        }

        try {
            JSONObject jsObj = new JSONObject(titleJson);
            String videoTitle = jsObj.optString(mCurrVideo.tvId);
            DlnaLog.logDebug("Qimo.Service", " getCurrentVideoTitle # title:", videoTitle);
            return videoTitle;
        } catch (JSONException e) {
            DlnaLog.logWarning("Qimo.Service", " getCurrentVideoTitle # json Exception:", e.getMessage());
        }
        return "";
    }

    /**
     * While disabled, the listener gets FAIL at once. Otherwise the handler answers with the raw
     * reply string on success.
     */
    public void getDanmakuConfig(IQimoResultListener listener) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "getDanmakuConfig # ");
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_GET_DANMAKU_CONFIG, listener);
            mHandler.sendMessage(msg);
        } else {
            if (listener != null)
                listener.onQimoResult(QimoActionBaseResult.FAIL);

            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Same as getDeviceList(0).
     */
    public List<QimoDevicesDescInPlugin> getDeviceList() {
        return getDeviceList(DEVICE_CATEGORY_ALL);
    }

    // kind: 0 all, 1 local, 2 cloud, 3 MiShare
    public List<QimoDevicesDescInPlugin> getDeviceList(int kind) {
        List<QimoDevicesDescInPlugin> dl = new ArrayList<QimoDevicesDescInPlugin>();

        // Only the copying is done under SYNCLOCK. The returned list is new, but its elements are
        // the shared descriptors.
        synchronized (SYNCLOCK) {
            switch (kind) {
            case DEVICE_CATEGORY_LOCAL:
                for (QimoDevicesDescInPlugin qimo : mDeviceDescTable.values()) {
                    if (qimo.isCloudDevice()) {
                        continue;
                    }
                    dl.add(qimo);
                }
                break;

            case DEVICE_CATEGORY_CLOUD:
                for (QimoDevicesDescInPlugin qimo : mDeviceDescTable.values()) {
                    if (qimo.isCloudDevice()) {
                        dl.add(qimo);
                    }
                }
                break;

            case DEVICE_CATEGORY_ALL:
                dl.addAll(mDeviceDescTable.values());
                break;
            // The MiShare list comes from CastNotify and is returned only after a local MiShare
            // device has been seen.
            case DEVICE_CATEGORY_MI_SHARE:
                if (mIsMiSdkInit && mCastNotify != null && mIsFindMiShareLocalDevice) {
                    dl.addAll(mCastNotify.getMiSdkDeviceList().values());
                }
                break;

            }
        }

        // Recomputes connected on the shared descriptors outside the lock, so every list returned
        // reflects mCurrentDeviceUUID at that moment.
        for (QimoDevicesDescInPlugin qimo : dl) {
            qimo.connected = mCurrentDeviceUUID != null && mCurrentDeviceUUID
                                    .equals(qimo.uuid);
        }
        return dl;
    }

    /**
     * Each device is added as its JSON text, so the array holds strings rather than nested
     * objects. For example, two devices give {"devicesList":["{...}","{...}"]}.
     */
    public String getDeviceListJsonSerialized(int kind) {
        DlnaLog.logDebug("Qimo.Service", "getDeviceListJsonSerialized # start:"+kind);
        JSONStringer devicesListJsonStr = new JSONStringer();
        try {
            devicesListJsonStr.object();
            devicesListJsonStr.key("devicesList");
            devicesListJsonStr.array();
            // get the devices
            List<QimoDevicesDescInPlugin> devices = getDeviceList(kind);
            DlnaLog.logDebug("Qimo.Service", "getDeviceListJsonSerialized # got list");
            if (devices != null) {
                for (QimoDevicesDescInPlugin device : devices) {
                    DlnaLog.logDebug("Qimo.Service", "getDeviceListJsonSerialized # toJsonString "+ device.toJsonString());
                    devicesListJsonStr.value(device.toJsonString());
                }
            }

            devicesListJsonStr.endArray();
            devicesListJsonStr.endObject();
        } catch (Exception e) {
            DlnaLog.logException("Qimo.Service", "getDeviceListJsonSerialized # catch EXCEPTION: ", e);
        }
        DlnaLog.logDebug("Qimo.Service", "getDeviceListJsonSerialized # " +
                                                          devicesListJsonStr.toString());
        return devicesListJsonStr.toString();
    }

    
    /**
     * redv is filled only for dongle devices; the five counters come from the lower-case keys of
     * addDevicesStatisticsToPingbackMap. Returns "" only on a JSON error.
     */
    public String getInfoFromPlugin(){
        try {
            JSONObject jsonObj = new JSONObject();
            QimoDevicesDesc connectedDevice = getConnectedDevice();
            if(DeviceUtils.isDongleType(connectedDevice)){
                jsonObj.put("redv", connectedDevice.mDeviceVersion);
            }else{
                jsonObj.put("redv", "");
            }
            jsonObj.put("v", pluginVersion());
            jsonObj.put("play_t", getCurVideoCType());
            HashMap<String,String> map = new HashMap<String,String>(); 
            addDevicesStatisticsToPingbackMap(map, true);
            jsonObj.put("qimonum", map.get("qimonum"));
            jsonObj.put("dlnanum", map.get("dlnanum"));
            jsonObj.put("dlnarnum", map.get("dlnarnum"));
            jsonObj.put("llbnum", map.get("llbnum"));
            jsonObj.put("tm", map.get("tm"));
            return jsonObj.toString();
        } catch (JSONException e) {
            DlnaLog.logThrowable("Qimo.Service", e);
        }
        
        return "";
    }

    public boolean getIsEnterPlayerPage() {
        return mIsEnterPlayerPage;
    }

    /**
     * Rules apply in order and the first match wins: the white list forces false, then the server
     * black list, the local manufacturer list, the name pattern, the key flags and the action
     * count each force true. A device matching none returns false.
     */
    public boolean getIsLld(Device device) {
        if (device == null) {
            DlnaLog.logErrorMessage("Qimo.Service", " getIsLld device is null");
            return false;
        }
        String manufacturer = device.getManufacture();
        String friendlyName = device.getFriendlyName();
        if (DlnaUtils.isLldWhiteListDevice(device)) {
            DlnaLog.logErrorMessage("Qimo.Service", " getIsLld isInWhiteList ma is ", manufacturer, " na is ", friendlyName);
            return false;
        }
        if (DlnaUtils.isLldBlackListDevice(device)) {
            DlnaLog.logErrorMessage("Qimo.Service", " getIsLld isInBlackList ma is ", manufacturer, " na is ", friendlyName);
            return true;
        }
        if (isInLocalBlackListByMa(manufacturer)) {
            DlnaLog.logErrorMessage("Qimo.Service", " getIsLld isMaInLocalBlackList ma is ", manufacturer, " na is ", friendlyName);
            return true;
        }
        if (isLldNa(friendlyName)) {
            DlnaLog.logErrorMessage("Qimo.Service", " getIsLld isNaInLocalBlackList ma is ", manufacturer, " na is ", friendlyName);
            return true;
        }
        if (isLldByLeboDeviceInfoKey(device)) {
            DlnaLog.logErrorMessage("Qimo.Service", " getIsLld isLldByLeboDeviceInfoKey is true ");
            return true;
        }
        if (isLldByActionList(device)) {
            DlnaLog.logErrorMessage("Qimo.Service", " getIsLld isLldByActionList is true ");
            return true;
        }
        DlnaLog.logErrorMessage("Qimo.Service", " getIsLld return false");
        return false;
    }

    // Builds a pingback string from the traits of the current device
    public String getIsLldPingback() {
        // The current device is first looked up in the SDK list. A MiShare uuid falls back to the
        // local MiShare box behind it.
        Device device = find(mCurrentDeviceUUID);
        if (device == null) {
            if (mIsMiSdkInit) {
                CastNotify castNotify = mCastNotify;
                if (castNotify != null) {
                    Hashtable<String, QimoDevicesDescInPlugin> miSdkDeviceList = castNotify.getMiSdkDeviceList();
                    if (miSdkDeviceList != null && miSdkDeviceList.containsKey(mCurrentDeviceUUID)) {
                        DlnaLog.logWarning("Qimo.Service", " getIsLldPingback device is mishare device");
                        QimoDevicesDesc localMiShareDevice = getLocalMiShareDevice();
                        if (localMiShareDevice != null) {
                            device = find(localMiShareDevice.uuid);
                        }
                    }
                }
            }
            if (device == null) {
                DlnaLog.logWarning("Qimo.Service", " getIsLldPingback device is null");
                // Fixed code returned when no device can be found.
                return "9_00000_00_00";
            }
        }
        // Digits as in isLldByLeboDeviceInfoKey, plus 10 for the escaped name pattern and 1 for a
        // manufacturer containing "LEBO".
        long keyFlags = 0L;
        if (device.hasUidKey()) {
            keyFlags = LLD_JUDGE_CONDITION_1;
        }
        if (device.hasURLBaseKey()) {
            keyFlags += LLD_JUDGE_CONDITION_2;
        }
        if (device.hasLeboDeviceInfoKey()) {
            keyFlags += LLD_JUDGE_CONDITION_3;
        }
        String manufacturer = device.getManufacture();
        String friendlyName = device.getFriendlyName();
        if (!TextUtils.isEmpty(friendlyName) && friendlyName.contains("\u4e50\u64ad")) {
            keyFlags += LLD_JUDGE_CONDITION_4;
        }
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("LEBO")) {
            keyFlags += LLD_JUDGE_CONDITION_5;
        }
        // Appends "_", then one digit for the name pattern and one for an exact "Dlna"
        // manufacturer, then "_" and the action count, then "_1" or "_0" for the nls key.
        StringBuffer buffer = new StringBuffer();
        buffer.append("_");
        if (isLldNa(friendlyName)) {
            buffer.append("1");
        } else {
            buffer.append("0");
        }
        if (!TextUtils.isEmpty(manufacturer) && "Dlna".equals(manufacturer)) {
            buffer.append("1");
        } else {
            buffer.append("0");
        }
        int renderingControlActionCount = device.getRenderingControlActionCount();
        buffer.append("_");
        buffer.append(renderingControlActionCount);
        if (device.hasNlsKey()) {
            buffer.append("_1");
        } else {
            buffer.append("_0");
        }
        boolean isLld = getIsLld(device);
        DlnaLog.logError("Qimo.Service", " getIsLldPingback lld is ", buffer.toString(), " isLeboDevice is ", String.valueOf(isLld));
        // Prefix "1_" or "0_" comes from getIsLld, followed by the key flags zero-padded to five
        // digits. For example, all three keys, no name or manufacturer match, 35 actions and no
        // nls key give "1_11100_00_35_0".
        if (isLld) {
            return "1_" + String.format("%05d", Long.valueOf(keyFlags)) + buffer;
        }
        return "0_" + String.format("%05d", Long.valueOf(keyFlags)) + buffer;
    }

    /**
     * For an unknown video it flags CastNotify, makes sure a caller package is set and requests
     * the state with a listener that does nothing, then returns KEEP_CURRENT. Once ids are known,
     * the state is derived from mCurrVideo like a Qimo device.
     */
    public int getMiShareDeviceIconState() {
        if (mMiShareService == null) {
            DlnaLog.logDebug("Qimo.Service", " getMiShareDeviceIconState # mMiShareService is null, CastIcon should not show");
            return 0;
        }
        if (isVideoInit(mCurrVideo)) {
            mCastNotify.setIsCastIconCheck(true);
            if (TextUtils.isEmpty(mDataCenter.getCallerPackage())) {
                String pluginIdConfig = getPluginIdConfig();
                String callerPackage = TextUtils.isEmpty(pluginIdConfig) ? "player" : pluginIdConfig;
                mDataCenter.setCallerPackage(callerPackage);
            }
            mMiShareService.getState(new IQimoResultListener() {
                @Override
                public void onQimoResult(QimoActionBaseResult result) {
                }
            });
            DlnaLog.logDebug("Qimo.Service", " getMiShareDeviceIconState # Video Init, CastIcon keep current");
            return CAST_ICON_STATE_KEEP_CURRENT;
        }
        int iconState = getQimoCastIconStateByVideo(mCurrVideo);
        DlnaLog.logDebug("Qimo.Service", " getMiShareDeviceIconState # CastIcon state: ", String.valueOf(iconState));
        return iconState;
    }

    /**
     * Null when no plugin id has been saved yet. Callers that need a value fall back to "player".
     */
    public String getPluginIdConfig() {
        String pluginId = getSharedPreferences("PluginId", Context.MODE_PRIVATE).getString("Config_PluginId", null);
        DlnaLog.logDebug("Qimo.Service", "QimoConfig/getPluginIdConfig # pluginid = " + pluginId);
        return pluginId;
    }

    /**
     * Replaces any queued position request. While disabled the call is only logged and the
     * callback is not answered.
     */
    public void getPosition_V2(IQimoResultListener callbackHost) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "getPosition #");
            ParamGetPosition position = new ParamGetPosition();
            position.callbackHost = callbackHost;
            Message message = Message.obtain(mHandler, QimoHandler.CMD_GET_POSITION, position);
            mHandler.removeMessages(QimoHandler.CMD_GET_POSITION);
            mHandler.sendMessage(message);
        } else {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Unknown video gives 0, playing or paused 1, finished or stopped 0, try-watch finished 2, and
     * another sender's message (100) 0. Starting, transition and any other code give KEEP_CURRENT.
     */
    public int getQimoCastIconStateByVideo(QimoVideoDesc desc) {
        if (isVideoInit(desc)) {
            DlnaLog.logWarning("Qimo.Service", " getQimoCastIconStateByVideo # video is invalid");
            return 0;
        }
        int state = desc.state;
        int iconState;
        if (state != STATE_PLAYING && state != STATE_PAUSED) {
            if (state != STATE_FINISHED && state != STATE_STOPPED) {
                if (state == STATE_TRY_WATCH_FINISH) {
                    iconState = 2;
                } else if (state != STATE_OTHER_DEVICE_MSG) {
                    iconState = CAST_ICON_STATE_KEEP_CURRENT;
                } else {
                    iconState = 0;
                }
            } else {
                iconState = 0;
            }
        } else {
            iconState = 1;
        }
        DlnaLog.logDebug("Qimo.Service", " getQimoCastIconStateByVideo # video.state:", String.valueOf(desc.state), "result:" + iconState);
        return iconState;
    }

    /**
     * Uuid saved by the last successful CMD_CONNECT; deviceAdded uses it to reconnect.
     */
    public String getQimoDeviceConfig() {
        String config = DlnaUtils.getConfigCurrentDevice();
        DlnaLog.logDebug("Qimo.Service", "QimoConfig/getQimoDeviceConfig # " + config);
        return config;
    }

    /**
     * For a DLNA device with no ids yet, the ids saved by setAndSaveCurVideoID are copied into
     * mCurrVideo before serialising, so later calls see them as well.
     */
    public String getVideoOfDevicesJsonSerialized() {
        DlnaLog.logDebug("Qimo.Service", "getVideoOfDevicesJsonSerialized # " + mCurrVideo.toJsonString());
        if (TextUtils.isEmpty(mCurrVideo.albumId) && TextUtils.isEmpty(mCurrVideo.tvId)
                && isDLNADevice(mCurrentDeviceType)) {
            SharedPreferences sharedPreferences = getSharedPreferences("DlnaVideoInfo", Context.MODE_PRIVATE);
            mCurrVideo.albumId = sharedPreferences.getString("aid", "");
            mCurrVideo.tvId = sharedPreferences.getString("tid", "");
            DlnaLog.logDebug("Qimo.Service", "getVideoOfDevicesJsonSerialized # load CurVideo,aid:", mCurrVideo.albumId,
                ",tid:", mCurrVideo.tvId);
        }
        return mCurrVideo.toJsonString();
    }

    /**
     * Progress of the running upload as reported by YunosUploader.
     */
    public float getYunosApkUploadPercent() {
        return mYunosUploader.getUploadApkPercent();
    }

    /**
     * Go-back also ends earphone mode when the device acknowledges the stop, and clears the video
     * info for dongles.
     */
    public void goBack() {
        if (hasConnectedDevice()) {
            DlnaLog.logDebug("Qimo.Service", "goBack # ");
            Message message = Message.obtain(mHandler, QimoHandler.CMD_GOBACK);
            mHandler.sendMessage(message);
        } else {
            DlnaLog.logWarning("Qimo.Service", " goBack # dev is null");
        }
    }

    /**
     * Only tests the uuid field; a stale uuid whose device left the table still counts.
     */
    public boolean hasConnectedDevice() {
        return !TextUtils.isEmpty(mCurrentDeviceUUID);
    }

    /**
     * Boxes are types 3 and 6, plus 10 through isTVSDK.
     */
    public boolean isBox(int deviceType) {
        return deviceType == 3 || deviceType == 6 || isTVSDK(deviceType);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Both patterns are searched anywhere in the name and are case-sensitive. For example, "Tele
     * box" matches because "le box" fits "le.*bo", while "LEBO" does not.
     */
    public boolean isLldNa(String name) {
        Pattern latinPattern = Pattern.compile("le.*bo");
        Pattern chinesePattern = Pattern.compile("\u4e50.*\u64ad");
        Matcher latinMatcher = latinPattern.matcher(name);
        Matcher chineseMatcher = chinesePattern.matcher(name);
        return latinMatcher.find() || chineseMatcher.find();
    }

    /**
     * Dongles, boxes and the TV type: 1, 2, 3, 4, 6, 9 and 10.
     */
    public boolean isQimoDevice(int deviceType) {
        return isDongle(deviceType) || isBox(deviceType) || isTV(deviceType);
    }

    /**
     * Decides the "area" field of pushes, TWN or CHN. Returns false when no context or area mode
     * is available.
     */
    public boolean isTaiwanMode() {
        Context originalContext = ContextUtils.getOriginalContext(QyContext.getAppContext());
        if (originalContext == null) {
            return false;
        }
        AreaMode mode = (AreaMode) QyContextProvider.obtain(originalContext, "areamode");
        if (mode == null) {
            return false;
        }
        return mode.isTaiwanMode();
    }

    /**
     * A video counts as uninitialised when it is null or has neither an album id nor a tv id.
     */
    public boolean isVideoInit(QimoVideoDesc desc) {
        if (desc == null) {
            DlnaLog.logWarning("Qimo.Service", " isVideoOfCurrentDeviceInit # video is null");
            return true;
        }
        boolean isInit;
        if (TextUtils.isEmpty(desc.albumId) && TextUtils.isEmpty(desc.tvId)) {
            isInit = true;
        } else {
            isInit = false;
        }
        DlnaLog.logDebug("Qimo.Service", " isVideoOfCurrentDeviceInit # init:" + isInit);
        return isInit;
    }

    /**
     * Looks the uuid up in the SDK's live list, so an unknown uuid gives false.
     */
    public boolean isYunosDevice(String uuid) {
        return isYunosDevice(find(uuid));
    }

    /**
     * Only acts when the Mi SDK is up and the connected device is type 11. Otherwise nothing
     * happens and the listener is not called.
     */
    public void miShareDeviceChangeRate(int rate, IQimoResultListener listener) {
        QimoDevicesDescInPlugin device = mIsMiSdkInit ? getConnectedDevice() : null;
        if (device != null && isMiShareDevice(device.type)) {
            mMiShareService.changeRate(rate, listener);
        }
    }

    /**
     * Null clears the MiShare target.
     */
    public void miShareSetCurrentDevice(Device device) {
        MiShareService miShareService = mMiShareService;
        if (miShareService != null) {
            miShareService.setCurrentMiShareDevice(device);
        }
    }

    /**
     * Repeated calls with the same value are ignored. The state is stored even when the Mi SDK is
     * not initialised, but only then forwarded to MiCast.
     */
    public void notifyMiShareDeviceIsInPlayerPage(boolean isEnterPlayerPage) {
        DlnaLog.logDebug("Qimo.Service", " notifyMiShareDeviceIsInPlayerPage isInPlayerPage ", Boolean.valueOf(isEnterPlayerPage));
        if (mIsEnterPlayerPage == isEnterPlayerPage) {
            return;
        }
        mIsEnterPlayerPage = isEnterPlayerPage;
        if (!mIsMiSdkInit) {
            return;
        }
        MiCast.getInstance().onCurrentPlayerState(isEnterPlayerPage);
    }

    /**
     * Returns null after onDestroy has cleared mBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        DlnaLog.logErrorMessage("Qimo.Service", "onBind ", toString(), "#");
        return mBinder;
    }

    /**
     * Setup order matters: the handler threads must run before the QimoHandler instances are built
     * on their loopers, and mHandler must exist before DlnaService and MiShareService, which
     * receive it, and before enable queues work that uses it.
     */
    @Override
    public void onCreate() {
        DlnaLog.logErrorMessage("Qimo.Service", "onCreate # ", pluginVersion());
        if (mWorkHandler == null) {
            mWorkHandlerThread = new HandlerThread("Qimo.Service");
            mWorkHandlerThread.start();
            mWorkHandler = new Handler(mWorkHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // The post-increment counts a tick only while detection is on. Counts 0 to
                        // 29 each run localDetect, and the tick that reads 30 stops the schedule.
                        if (!mIsShouldDetect || mDetectCount++ >= 30) {
                            return;
                        }
                        DlnaLog.logDebug("Qimo.Service", " mDetectCount is ", String.valueOf(mDetectCount));
                        JobManagerUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                localDetect();
                            }
                        }, 502, 0L, "", "QimoService.localDetect");
                        mWorkHandler.removeMessages(1);
                        mWorkHandler.sendEmptyMessageDelayed(1, 30000L);
                    }
                }
            };
        }
        mDataCenter.setCallerListener(mCallerPackageNameChangedListener);
        // Created here rather than at the field, so the session is reset for each new service
        // instance.
        mPushSession = new AtomicReference<>();
        mIsServiceLiving.set(true);

        DlnaLog.logDebug("Qimo.Service", "onCreate ", toString(), "# before start() is mThreadRunning? ",
            String.valueOf(mThread == null ? false : mThread.isAlive()));

        mBinder = new QimoBinder();
        mThread = new QimoThread("QimoThread." + sJson);
        mThread.start();

        mHandler = new QimoHandler(mThread.getLooper(), sJson);

        DlnaLog.logDebug("Qimo.Service", "onCreate ", toString(), "# after start() is mThreadRunning? ",
            String.valueOf(mThread == null ? false : mThread.isAlive()));

        mQuickCmdThread = new QimoThread("QimoThread." + sQuick);
        mQuickCmdThread.start();
        mQuickCmdHandler = new QimoHandler(mQuickCmdThread.getLooper(), sQuick);
        DlnaLog.logDebug("Qimo.Service", "onCreate # start thread ", mThread.getName(), ", ", String.valueOf(mThread.getId()));

        mDeviceChangedListener = new MyDeviceChangedListener();
        mVideoChangedListener = new MyVideoChangedListener();
        mNetworkStatusListener = new MyNetworkStatusListener();
        mSearchDeviceFailedListener = new MySearchDeviceFailedListener();
        mMainHandler = new Handler(getMainLooper());
        // mCurrVideo is static, so an existing video state from an earlier instance is kept.
        if (mCurrVideo == null) {
            mCurrVideo = new QimoVideoDesc();
        }

        // Seeds the caller package from the saved plugin id, which may be null.
        mDataCenter.setCallerPackage(getPluginIdConfig());
        mSDK = new MediaControlPoint();
        mSDK.setFindDeviceType(DeviceType.MEDIA_RENDERER);
        mSDK.setNMPRMode(true);
        initSdkWorkPath();
        DlnaLog.logDebug("Qimo.Service", "onCreate # MEDIA_CONTROLLER");
        // DlnaService shares mHandler, so its messages go through handleMessage_ and reach it
        // through the default branch.
        mDlna = new DlnaService(this, mHandler);
        // MiShare support needs all of: the server flag, a supported phone, a supported device and
        // the permission check. If any fails, mMiShareService stays null.
        if (!mIsMiSdkInit && DlnaUtils.getShouldOpenMiSdk() && ToolsUtil.isXiaoMiMobile()
            && MiCast.isSupportWonderfulDev(getApplicationContext())
            && MiCast.verifyPermission(getApplicationContext())) {
            mMiShareService = new MiShareService(this, mHandler);
            initMiSdk(this);
        }
        enable();
        DlnaLog.logDebug("Qimo.Service", "onCreate # register receiver for network");

        NetworkChangeReceiver.getNetworkChangeReceiver(QyContext.getAppContext())
            .registReceiver("Qimo.Service.receiver", mNetworkChangeReceiver, true);
        // Every 5 s: stop if the service is gone, enable when the network is up but the service is
        // disabled, and leave it alone when the network is off but still enabled. When both are up
        // and the value read at enable changed, the SDK is restarted.
        TimerTask daemonTask = new TimerTask() {
            @Override
            public void run() {
                if (!mIsServiceLiving.get()) {
                    DlnaLog.logDebug("Qimo.Service", "timerTask # Service Destoryed,Cancel!");
                    mDaemonTimer.cancel();
                    return;
                }
                NetworkStatus mNetworkStatus = NetWorkTypeUtils.getNetworkStatusFor4G(QyContext.getAppContext());
                if (mNetworkStatus != NetworkStatus.OFF && !mEnabled) {
                    DlnaLog.logDebug("Qimo.Service", "timerTask # NetworkStatus: ",
                        mNetworkStatus, " Enabled:", String.valueOf(mEnabled), " enable()!");
                    enable();
                } else if (mNetworkStatus == NetworkStatus.OFF && mEnabled) {
                    DlnaLog.logDebug("Qimo.Service", "timerTask # NetworkStatus: ",
                        mNetworkStatus, " Enabled:", String.valueOf(mEnabled), " ignore!");
                } else {
                    if (mNetworkStatus != NetworkStatus.OFF && mEnabled) {
                        String macAddress = NetWorkTypeUtils.getWlanMacAddress(getApplicationContext());
                        // disable and enable are both queued as serial jobs, in that order, so the
                        // restart rebuilds the device table.
                        if (!mWlanMacAddress.equals(macAddress)) {
                            disable();
                            enable();
                            DlnaLog.logDebug("Qimo.Service", "timerTask # NetworkStatus: ",
                                    mNetworkStatus, " Enabled:", String.valueOf(mEnabled), " mSDK  start ");
                        }
                    }
                    DlnaLog.logDebug("Qimo.Service", "timerTask # NetworkStatus: ",
                        mNetworkStatus, " Enabled:", String.valueOf(mEnabled), " check OK.");
                }
            }
        };
        // First run after 5000 ms, then every 5000 ms, matching CHECK_NETWORK_INTERVAL.
        mDaemonTimer.schedule(daemonTask, 5000L, 5000L);
    }

    /**
     * Teardown order: drop the caller-package listener, cancel the timer, mark the service dead,
     * release the Mi SDK only if it was initialised, unregister the network receiver, quit the
     * worker threads, then stop the SDK on a background job.
     */
    @Override
    public void onDestroy() {
        DlnaLog.logDebug("Qimo.Service", "onDestroy # ");
        mDataCenter.setCallerListener((ICallerPackageNameChangedListener) null);
        mDaemonTimer.cancel();
        mIsServiceLiving.set(false);
        mBinder = null;
        if (mIsMiSdkInit) {
            unInitMiSdk();
        }
        NetworkChangeReceiver.getNetworkChangeReceiver(QyContext.getAppContext())
                .unRegistReceiver("Qimo.Service.receiver");
        DlnaLog.logDebug("Qimo.Service", "onDestroy " + this + "# before quit() is mThreadRunning? "
                + (mThread == null ? false : mThread.isAlive()));
        // The handler threads quit before the SDK stops, so messages still queued are not handled.
        mThread.quit();
        mQuickCmdThread.quit();
        if (mWorkHandlerThread != null) {
            mWorkHandlerThread.quit();
        }
        DlnaLog.logDebug("Qimo.Service", "onDestroy " + this + "# after quit() is mThreadRunning? "
                + (mThread == null ? false : mThread.isAlive()));
        // stop the sdk off the main thread
        JobManagerUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                DlnaLog.logDebug("Qimo.Service", "onDestroy # sdk.stop() begin @ thread");
                try {
                    NetworkMonitor.getInstance().removeNetworkStatusListener(mNetworkStatusListener);
                    if (mSDK != null) {
                        mSDK.stop();
                    }
                    mCurrentDeviceUUID = null;
                    clearDeviceTable("destroy");
                } catch (Exception e) {
                    DlnaLog.logDebug("Qimo.Service", "onDestroy # sdk.stop(), exception of stop: ", e);
                }
                DlnaLog.logDebug("Qimo.Service", "onDestroy # sdk.stop() done  @ thread");
            }
        }, "QimoService onDestroy @ thread");
    }

    @Override
    public void onRebind(Intent intent) {
        DlnaLog.logInfo("Qimo.Service", "onRebind " + this + "#");
    }

	/**
	 * START_STICKY asks Android to recreate the service after it is killed. The intent is not
	 * used.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        DlnaLog.logDebug("Qimo.Service", "onStartCommand # start thread " + mThread.getId());
		return START_STICKY;
	}

    /**
     * Returning false means Android will not call onRebind for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        DlnaLog.logInfo("Qimo.Service", "onUnbind " + this + "#");
        return false;
    }

    /**
     * Same as pushv4 but queues CMD_PUSH_LOCAL, which serves localVideoPath through the SDK's web
     * server. A new session is set before queueing. Without a connected device it returns false
     * and does not call back.
     */
    public boolean pushLocalVideo(@NonNull QimoPushData data, IQimoResultListener callbackHost) {
        if (hasConnectedDevice()) {
            String albumId = data.getAlbumId();
            String tvId = data.getTvId();
            long seekMs = data.getSeekMs();
            int resolution = data.getResolution();
            String title = data.getTitle();
            String collectionId = data.getCollectionId();
            String channelId = data.getChannelId();
            String programId = data.getProgramId();
            String boss = data.getBoss();
            String ctype = data.getCtype();
            String key = data.getKey();
            String auth = data.getAuth();
            int passCopyright = data.getpassCopyright();
            int v = data.getV();
            long timestamp = data.getTimestamp();
            String platform = data.getPlatform();
            String localVideoPath = data.getLocalVideoPath();
            String rpage = data.getRpage();
            String block = data.getBlock();
            String rseat = data.getRseat();
            String ce = data.getCe();
            String ve = data.getVe();
            DlnaLog.logDebug("Qimo.Service",
                    "pushLocalVideo # aid=" + albumId + ", tvid=" + tvId + ", seek=" + seekMs + ", res=" + resolution
                    + ", title=" + title + ", collectoin=" + collectionId + ", program=" + programId + ", boss=" + boss
                    + ", ctype=" + ctype + ", passCopyright=" + passCopyright
                    + ", v=" + v + ", timestamp=" + timestamp + ", platform=" + platform + ", localVideoPath="
                    + localVideoPath + ", rpage=" + rpage + ", block=" + block + ", rseat=" + rseat + ", ce=" + ce
                    + ", ve=" + ve);
            // The session is fixed here on the caller's thread and copied into the push below, so
            // replies and notifications for this push can be matched to it.
            setSession(tvId, albumId, String.valueOf(resolution));
            ParamCmdPush push = new ParamCmdPush();
            push.albumId = albumId;
            push.tvId = tvId;
            push.seekTime = seekMs;
            push.res = resolution;
            push.title = title == null ? "" : title;
            push.collectionId = collectionId == null ? "" : collectionId;
            push.channelId = channelId == null ? "" : channelId;
            push.programId = programId == null ? "" : programId;
            push.boss = boss == null ? "0" : boss;
            push.ctype = ctype != null ? ctype : "0";
            push.key = key == null ? "" : key;
            push.auth = auth != null ? auth : "";
            push.passCopyright = passCopyright;
            push.v = v;
            push.timestamp = timestamp;
            push.platform = platform;
            push.callbackHost = callbackHost;
            push.session = getSession();
            push.localVideoPath = localVideoPath;
            push.rpage = rpage;
            push.block = block;
            push.rseat = rseat;
            push.ce = ce;
            push.ve = ve;
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_PUSH_LOCAL, push);
            mHandler.sendMessage(msg);
            // ctype is recorded after queueing; null or non-numeric values are stored as 0.
            setCurVideoCType(ctype);
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", "pushLocalVideo # dev is null");
        return false;
    }

    /**
     * Missing optional fields of each item are filled in place, so the caller's items change. An
     * empty list queues nothing and does not call back.
     */
    public void pushVideoList(List<QimoVideoListItem> videoList, IQimoResultListener callbackHost) {
        if (hasConnectedDevice() && videoList != null) {
            DlnaLog.logDebug("Qimo.Service", "pushList # num=" + videoList.size() + ".");
            int index = 0;
            for (QimoVideoListItem item : videoList) {
                if (item.histroy == null) {
                    item.histroy = "0";
                }
                if (item.title == null) {
                    item.title = "";
                }
                if (item.collection_id == null) {
                    item.collection_id = "";
                }
                if (item.channel_id == null) {
                    item.channel_id = "";
                }
                if (item.program_id == null) {
                    item.program_id = "";
                }
                if (item.boss == null) {
                    item.boss = "0";
                }
                DlnaLog.logDebug("Qimo.Service", "pushList # " + index + ": " + item.toString());
                index++;
            }
            if (videoList.size() > 0) {
                ParamVideoList param = new ParamVideoList();
                param.l = videoList;
                param.callbackHost = callbackHost;
                Message msg = Message.obtain(mHandler, QimoHandler.CMD_VIDEO_LIST, param);
                mHandler.sendMessage(msg);
            }
        } else {
            if (callbackHost != null) {
                callbackHost.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " pushVideoList # dev is null");
        }
    }

    /**
     * Parses {"videoList":[...]}, where each element is an item's JSON string. A missing videoList
     * returns without calling back, while a parse error reports FAIL.
     */
    public void pushVideoListJsonSerialized(String json, IQimoResultListener listener) {
        if (hasConnectedDevice() && !TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.has("videoList")) {
                    DlnaLog.logWarning("Qimo.Service", "pushVideoListJsonSerialized # No \"videoList\" array !");
                    return;
                }
                JSONArray jsonArray = object.getJSONArray("videoList");
                LinkedList<QimoVideoListItem> list = new LinkedList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    QimoVideoListItem item = new QimoVideoListItem();
                    item.fromJsonString(jsonArray.getString(index));
                    list.add(item);
                }
                DlnaLog.logDebug("Qimo.Service", "pushVideoListJsonSerialized # next call");
                pushVideoList(list, listener);
            } catch (Exception e) {
                DlnaLog.logDebug("Qimo.Service", "pushVideoListJsonSerialized # catch EXCEPTION: ", e);
                if (listener != null) {
                    listener.onQimoResult(QimoActionBaseResult.FAIL);
                }
            }
        } else {
            if (listener != null) {
                listener.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " pushVideoListJsonSerialized # dev is null");
        }
    }

    /**
     * Copies the push data into a ParamCmdPush, substituting "" for null text fields, and "0" for
     * boss and ctype. It then queues CMD_PUSH. The callback is answered by cmdPushLogic on the
     * main looper.
     */
    public boolean pushv4(@NonNull QimoPushData data, IQimoResultListener callbackHost) {
        if (hasConnectedDevice()) {
            String albumId = data.getAlbumId();
            String tvId = data.getTvId();
            long seekMs = data.getSeekMs();
            int resolution = data.getResolution();
            String title = data.getTitle();
            String collectionId = data.getCollectionId();
            String channelId = data.getChannelId();
            String programId = data.getProgramId();
            String boss = data.getBoss();
            String ctype = data.getCtype();
            String key = data.getKey();
            String auth = data.getAuth();
            int passCopyright = data.getpassCopyright();
            int v = data.getV();
            long timestamp = data.getTimestamp();
            String platform = data.getPlatform();
            int audioTrack = data.getAudioTrack();
            int viewId = data.getViewId();
            int viewPlayModel = data.getViewPlayModel();
            String rpage = data.getRpage();
            String block = data.getBlock();
            String rseat = data.getRseat();
            String ce = data.getCe();
            String ve = data.getVe();
            DlnaLog.logDebug("Qimo.Service",
                    "push # aid=" + albumId + ", tvid=" + tvId + ", seek=" + seekMs + ", res=" + resolution + ", title="
                    + title + ", collectoin=" + collectionId + ", program=" + programId + ", boss=" + boss + ", ctype="
                    + ctype + ", passCopyright=" + passCopyright + ", v=" + v
                    + ", timestamp=" + timestamp + ", platform=" + platform + ", audioTrack=" + audioTrack + ", viewId="
                    + viewId + ", viewPlayModel=" + viewPlayModel + ", rpage=" + rpage + ", block=" + block + ", rseat="
                    + rseat + ", ce=" + ce + ", ve=" + ve);
            // Session from tvId, albumId and resolution, as in setSession.
            setSession(tvId, albumId, String.valueOf(resolution));
            ParamCmdPush push = new ParamCmdPush();
            push.albumId = albumId;
            push.tvId = tvId;
            push.seekTime = seekMs;
            push.res = resolution;
            push.title = title == null ? "" : title;
            push.collectionId = collectionId == null ? "" : collectionId;
            push.channelId = channelId == null ? "" : channelId;
            push.programId = programId == null ? "" : programId;
            push.boss = boss == null ? "0" : boss;
            push.ctype = ctype != null ? ctype : "0";
            push.key = key == null ? "" : key;
            push.auth = auth != null ? auth : "";
            push.passCopyright = passCopyright;
            push.v = v;
            push.timestamp = timestamp;
            push.platform = platform;
            push.callbackHost = callbackHost;
            push.session = getSession();
            push.audioTrack = audioTrack;
            push.viewId = viewId;
            push.viewPlayModel = viewPlayModel;
            push.rpage = rpage;
            push.block = block;
            push.rseat = rseat;
            push.ce = ce;
            push.ve = ve;
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_PUSH, push);
            mHandler.sendMessage(msg);
            setCurVideoCType(ctype);
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", "pushv4 # dev is null");
        return false;
    }

	/**
	 * Checks only that mHandler exists, not mEnabled. A disabled service queues the message,
	 * handleMessage_ drops it, and the callback is not answered.
	 */
	public void queryOfflineDetail( IQimoResultListener callback){
		if (null == mHandler) {
			if (null != callback) {
				callback.onQimoResult(QimoActionBaseResult.FAIL);
			}
			return;
		}
		DlnaLog.logDebug("Qimo.Service", "queryOfflineDetail # ");

		Message msg = Message.obtain(mHandler, QimoHandler.CMD_QUERY_OFFLINE, callback);
		mHandler.sendMessage(msg);
	}

    /**
     * Only removes the uuid entry; its found-time stays until the next clear.
     */
    public boolean removeDeviceFromDeviceTable(String deviceId) {
    	boolean exist = mDeviceDescTable.containsKey(deviceId);
    	if(exist) {
    		mDeviceDescTable.remove(deviceId);
    		return true;
    	}
    	return false;
    }

    /**
     * While disabled, the call is only logged and the callback is not answered.
     */
    public void rename_V2(String newName, IQimoResultListener callback) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "rename # " + newName);
            ParamRename param = new ParamRename();
            param.newName = newName;
            param.callback = callback;
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_RENAME, param);
            mHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Replaces the whole stored JSON with one tvId-to-title pair, so only the latest video's title
     * can be read back. For example, "t1" with "Film" stores {"t1":"Film"}. On a JSON error the
     * store is emptied.
     */
    public void saveVideoTitle(@NonNull String tvId, String title) {
        DlnaLog.logDebug("Qimo.Service", " saveVideoTitle # tvid:", tvId, ",title:", title);
        String titleValue = TextUtils.isEmpty(title) ? "" : title;
        try {
            JSONObject titleObject = new JSONObject();
            titleObject.put(tvId, titleValue);
            String titleJson = titleObject.toString();
            DlnaLog.logDebug("Qimo.Service", " saveVideoTitle # titleJson:", titleJson);
            DlnaUtils.setTvidTitleJson(titleJson);
        } catch (JSONException e) {
            DlnaLog.logWarning("Qimo.Service", " saveVideoTitle # json Exception:", e.getMessage());
            DlnaUtils.setTvidTitleJson("");
        }
    }

    /**
     * Runs mSDK.search on the JSON thread; while disabled it only logs.
     */
    public void search() {
        if (mEnabled) {
            DlnaLog.logInfo("Qimo.Service", "search # ");
            mHandler.sendEmptyMessage(QimoHandler.CMD_SEARCH);
        } else {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Passes straight to the SDK. The answer arrives through the listener set by
     * setMySearchDongleByIpListener.
     */
    public void searchDongleByIP(String ip, String extra) {
        if (mSDK != null) {
            DlnaLog.logDebug("Qimo.Service", "setMySearchDongleByIpListener #");
            mSDK.searchDeviceByIp(ip, extra);
        }
    }

    /**
     * The handler treats any time_stamp of 0 or more in the reply as success, unlike getposition,
     * which needs more than 0.
     */
    public void seekAccurate_V2(int timestamp, IQimoResultListener callbackHost) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "seekAccurate # " + timestamp + ", workaround");
            ParamSeekAccurate param = new ParamSeekAccurate();
            param.timestamp = timestamp;
            param.callbackHost = callbackHost;
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_SEEK_ACCURATE, param);
            mHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Seeking commands send single key codes on the quick thread. Returns false only while
     * disabled.
     */
    public boolean seekingBackward() {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "seekingBackward #");
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, QimoHandler.CMD_SEEKING_BACKWARD));
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        return false;
    }

    public boolean seekingFinish() {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "seekingFinish #");
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, QimoHandler.CMD_SEEKING_FINISH));
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        return false;
    }

    public boolean seekingForward() {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "seekingForward #");
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, QimoHandler.CMD_SEEKING_FORWARD));
            return true;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        return false;
    }

    /**
     * value must be a JSON object string, as in changeDanmakuConfig.
     */
    public void sendDanmakuMsg(String value, IQimoResultListener callback) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "sendDanmakuMsg # ");
            ParamMsg param = new ParamMsg();
            param.value = value;
            param.callback = callback;
            Message msg = Message.obtain(mHandler, QimoHandler.CMD_SEND_DANMAKU_MSG, param);
            mHandler.sendMessage(msg);
        } else {
            if (callback != null) {
                callback.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Returns false until the Mi SDK is initialised; otherwise it returns MiCast's own answer. The
     * current uuid is sent as the device id.
     */
    public boolean sendMessageToMiShareDevice(String data){
       //初始化尚未完成
       if(!mIsMiSdkInit){
           return false;
       }

       PhoneDevInfo phoneDevInfo=new PhoneDevInfo();
       phoneDevInfo.setPhoneDevInfo(data);
       phoneDevInfo.setPlatform("iqiyi");
       phoneDevInfo.setVersion("1.0");

       phoneDevInfo.setDeviceId(mCurrentDeviceUUID);
       return MiCast.getInstance().sendMsgToTV(phoneDevInfo);
   }

    /**
     * Persists the ids and path in DlnaVideoInfo, which getVideoOfDevicesJsonSerialized and
     * updateDlnaCastIconStateByVideoUri read back. It also ties the shared video to the current
     * device.
     */
    public void setAndSaveCurVideoID(String tvid, String aid,String homePageType) {
        SharedPreferences curVideoInfo = getSharedPreferences("DlnaVideoInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = curVideoInfo.edit();
        editor.putString("tid", tvid);
        editor.putString("aid", aid);
        editor.putString("path", homePageType);
        mCurrVideo.targetDev = mCurrentDeviceUUID;
        mCurrVideo.tvId = tvid;
        mCurrVideo.albumId = aid;
        editor.apply();
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for text, so both end as
     * 0.
     */
    public void setCurVideoCType(String ctype) {
    	try {
    		mCurrVideo.ctype = Integer.parseInt(ctype);
    	}catch (NumberFormatException e) {
    		mCurrVideo.ctype = 0;
    	}
    }

    /**
     * Ties the video to the current device so that CMD_CONNECT keeps it when reconnecting to the
     * same uuid.
     */
    public void setCurVideoID(String vid, String aid) {
        mCurrVideo.targetDev = mCurrentDeviceUUID;
        mCurrVideo.tvId = vid;
        mCurrVideo.albumId = aid;
    }

     /**
      * Also publishes the change with sendUpdateVideo.
      */
     public void setCurVideoState(int state) {
    	 mCurrVideo.state = state;
         sendUpdateVideo();
    }

	/**
	 * Sets the uuid directly, skipping the lookup and device switch that CMD_CONNECT does.
	 */
	public void setCurrentDeviceUUID(String currentDeviceUUID) {
		mCurrentDeviceUUID = currentDeviceUUID;
	}

   /**
    * A null callback makes it return at once. While disabled, nothing is sent and the callback is
    * not answered.
    */
   public void setDanmaku(boolean skip,IQimoResultListener callback) {
       if (callback == null) {
           DlnaLog.logWarning("Qimo.Service","setdanmaku listener is null!");
           return;
       }
       if (mEnabled) {
           DlnaLog.logDebug("Qimo.Service", "setDanmaku # " + skip);
           ParamSkip param = new ParamSkip();
           param.skip = skip;
           param.callback = callback;
           Message msg = Message.obtain(mHandler, QimoHandler.CMD_DANMAKU_SETTING, param);
           mHandler.sendMessage(msg);
       }
   }

    /**
     * Saved under the device uuid, so saving the same device again overwrites its entry. It also
     * turns local detection back on for the next work-handler tick.
     */
    public void setDeviceInfo(Device dev) {
        if (dev == null) {
            DlnaLog.logWarning("Qimo.Service", " setDeviceInfo device is null ");
            return;
        }
        Map<String, ?> map = getDeviceInfo();
        // keep at most 10 detected devices
        if (map != null && map.size() > 10) {
            DlnaLog.logWarning("Qimo.Service", " setDeviceInfo deviceInfo is null ", String.valueOf(map == null));
            return;
        }
        mIsShouldDetect = true;
        SharedPreferences deviceInfo = getSharedPreferences("Device_Info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = deviceInfo.edit();
        SSDPPacket ssdpPacket = dev.getSSDPPacket();
        byte[] ssdpData = ssdpPacket != null ? ssdpPacket.getData() : null;
        DetectDeviceInfo detectDeviceInfo = new DetectDeviceInfo(dev.getUUID(), ssdpData, dev.getLocation());
        editor.putString(dev.getUUID(), ToolsUtil.Object2String(detectDeviceInfo));
        editor.apply();
    }

    /**
     * The SDK calls this listener with results of searchDongleByIP.
     */
    public void setMySearchDongleByIpListener(MediaControlPoint.SearchDeviceByIpListener listener) {
        if (mSDK != null) {
            DlnaLog.logDebug("Qimo.Service", "setMySearchDongleByIpListener #");
            mSDK.setSearchDeviceByIpListener(listener);
        }
    }

    /**
     * Written with apply; the logged read-back already sees the new value.
     */
    public void setPluginIdConfig(String pluginId) {
        SharedPreferences pluginIdConfiger = getSharedPreferences("PluginId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pluginIdConfiger.edit();
        editor.putString("Config_PluginId",  pluginId);
        editor.apply();
        DlnaLog.logDebug("Qimo.Service", "QimoConfig/setPluginIdConfig # pluginid = " + pluginId + "/" + getPluginIdConfig());
    }

    /**
     * While disabled, the callback gets FAIL at once.
     */
    public void setVolume(int volume, IQimoResultListener callbackHost)
    {
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "setVolume # ");
            ParamSetVolume paramSetVolume = new ParamSetVolume();
            paramSetVolume.volume = volume;
            paramSetVolume.callbackHost = callbackHost;
            Message message = Message.obtain(this.mHandler, QimoHandler.CMD_SET_VOLUME, paramSetVolume);
            this.mHandler.sendMessage(message);
            return;
        }
        if (callbackHost != null)
            callbackHost.onQimoResult(QimoActionBaseResult.FAIL);
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
    }

    /**
     * While disabled, the call is only logged and the callback is not answered.
     */
    public void skipBeginingEnding_V2(boolean skip, IQimoResultListener callback)
    {
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "skipBeginingEnding # " + skip);
            ParamSkip paramSkip = new ParamSkip();
            paramSkip.skip = skip;
            paramSkip.callback = callback;
            Message message = Message.obtain(this.mHandler, QimoHandler.CMD_SKIP_SET, paramSkip);
            this.mHandler.sendMessage(message);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
    }

    /**
     * While disabled, the listener gets a result of (false, false) at once.
     */
    public void skipQuery_V2(IQimoResultListener listener)
    {
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "getSkip_V2 # ");
            Message message = Message.obtain(this.mHandler, QimoHandler.CMD_SKIP_GET, listener);
            this.mHandler.sendMessage(message);
            return;
        }
        if (listener != null)
            listener.onQimoResult(new QimoActionSkipResult(false, false));
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
    }

  /**
   * Removes the activity. Only the step from non-empty to empty sends CMD_SLEEP; an activity that
   * was never added changes nothing.
   */
  public void sleep(Activity activity)
  {
    boolean empty;
    String shortString = activity.getComponentName().toShortString();
    empty = mRef.isEmpty();
    mRef.remove(Integer.valueOf(activity.hashCode()));

    if(mRef.isEmpty() && !empty) {
      DlnaLog.logDebug("Qimo.Service", (new StringBuilder())
          .append("ref.sleep # doit, ")
          .append(shortString)
          .toString());
      Message message = Message.obtain(mHandler, QimoHandler.CMD_SLEEP);
      mHandler.sendMessage(message);
    }

    DlnaLog.logDebug("Qimo.Service", (new StringBuilder())
        .append("ref.sleep # ")
        .append(mRef.size())
        .append(", ")
        .append(shortString)
        .toString());
  }

    /**
     * The handler sends an action "back" with id "4000". On success it clears the session, resets
     * the video and broadcasts.
     */
    public void stopPlayingForNewTV()
    {
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "stopPlayingForNewTV #");
            Message message = Message.obtain(this.mHandler, QimoHandler.CMD_STOP_PLAYING_NEWTV);
            this.mHandler.sendMessage(message);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
    }

    /**
     * volume carries a position in milliseconds, which the handler sends as whole seconds. For
     * example, 65432 is sent as 65.
     */
    public boolean syncSeeking(int volume)
    {
        boolean sent = true;
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "syncSeeking #", String.valueOf(volume));
            ParamSetVolume paramSetVolume = new ParamSetVolume();
            paramSetVolume.volume = volume;
            paramSetVolume.callbackHost = null;
            this.mQuickCmdHandler.sendMessage(Message.obtain(this.mQuickCmdHandler, QimoHandler.CMD_SYNC_SEEKING, paramSetVolume));
        }
        else
        {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
            sent = false;
        }
        return sent;
    }

    /**
     * Null or empty lists are ignored. Each device replaces any entry with its uid, and a
     * broadcast follows.
     */
    public void updateCloudDevices(List<LelinkCloudDevice> list)
    {
        if ((list != null) && (!list.isEmpty()))
        {
            Iterator iterator = list.iterator();
            while (iterator.hasNext())
                updateDeviceInDeviceTable(LelinkCloudDevicesDescter((LelinkCloudDevice)iterator.next()));
            sendBroadcastUpdateDevices("updateCloudDevices");
        }
    }

    /**
     * Replaces any entry with the same uuid and adds a found-time only for a new descriptor
     * object. Returns false only for null.
     */
    public boolean updateDeviceInDeviceTable(QimoDevicesDescInPlugin plugin)
    {
        boolean updated = true;
        if (plugin == null)
            updated = false;
        else
        {
            this.mDeviceDescTable.put(((QimoDevicesDesc) plugin).uuid, plugin);
            if (!this.mDevicesFoundTime.containsKey(plugin))
                this.mDevicesFoundTime.put(plugin, Long.valueOf(getFoundTime()));
        }
        return updated;
    }

    /**
     * Stopped or finished (3, 4) sends 0. Playing or paused (1, 2) needs known ids and then checks
     * the video URI. A failed query, a null state or any other state sends KEEP_CURRENT.
     */
    public void updateDlnaCastIconStateAfterGotState(@NonNull QimoActionStateResult result)
    {
        if (!result.isSuccess())
        {
            DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # get state failed, CastIcon keep current");
            this.mCastIconProcessor.sendCastIconResultEvent(CAST_ICON_STATE_KEEP_CURRENT);
            return;
        }
        CastVideoState state = result.getState();
        if (state == null)
        {
            DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # state is null, CastIcon keep current");
            this.mCastIconProcessor.sendCastIconResultEvent(CAST_ICON_STATE_KEEP_CURRENT);
        }
        else
        {
            switch (state.state)
            {

            default:
                DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # state is other state, CastIcon keep current");
                this.mCastIconProcessor.sendCastIconResultEvent(CAST_ICON_STATE_KEEP_CURRENT);
                break;

            case 3:
            case 4:
                DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # state is stop or finished, CastIcon should not show");
                this.mCastIconProcessor.sendCastIconResultEvent(0);
                break;

            case 1:
            case 2:
                // Without ids the video cannot be linked to this app's push, so the icon is
                // hidden.
                if ((TextUtils.isEmpty(mCurrVideo.tvId)) && (TextUtils.isEmpty(mCurrVideo.albumId)))
                {
                    DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # mCurrVideo invalid, CastIcon should not show");
                    this.mCastIconProcessor.sendCastIconResultEvent(0);
                }
                else
                {
                    updateDlnaCastIconStateByVideoUri();
                }
                break;
            }
        }
    }

    /**
     * Copies ids, resolution list, title, state and duration into the existing shared object.
     * Other fields such as ctype and session data stay. The title is saved only when it changed.
     */
    public void updateVideoFromMiShareDeviceNotify(QimoVideoDesc desc) {
        if (desc == null)
            return;
        QimoVideoDesc currVideo = mCurrVideo;
        currVideo.albumId = desc.albumId;
        currVideo.tvId = desc.tvId;
        currVideo.resolution = desc.resolution;
        currVideo.allResolution.clear();
        currVideo.allResolution.addAll(desc.allResolution);
        boolean nameChanged = !TextUtils.equals(currVideo.name, desc.name);
        currVideo.name = desc.name;
        currVideo.state = desc.state;
        currVideo.duration = desc.duration;

        if (nameChanged) {
            saveVideoTitle(desc.tvId, desc.name);
        }
    }

    /**
     * Checks in order: listener, path, uuid (falling back to the current device), the device in
     * the SDK list, the device type, then a running upload. Each failure reports its own error
     * code. The upload itself runs on the JSON thread, so later JSON commands wait until it
     * finishes.
     */
    public void uploadApkToYunos(final String uuid, final String apkPath, final IQimoResultListener listener)
    {
        if (listener == null) {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "listener is null!");
            return;
        }

        if (TextUtils.isEmpty(apkPath)) {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "apkPath is empty!");
            listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_APK_FILE_NOT_FOUND));
            return;
        }

        String targetUuid = uuid;
        final Device device;
        if (TextUtils.isEmpty(uuid))
        {
            if (TextUtils.isEmpty(this.mCurrentDeviceUUID)) {
                DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "uuid is empty!");
                listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_TARGET_DEVICE_NOT_FOUND));
                return;
            }
            targetUuid = this.mCurrentDeviceUUID;
        }

        device = find(targetUuid);
        if (device == null) {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "device not found by uuid!");
            listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_TARGET_DEVICE_NOT_FOUND));
            return;
        }

        if (!isYunosDevice(device)) {
            DlnaLog.logDebug("Qimo.Service", "uploadApkToYunos # ", "target device is not YunOS device!");
            listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_TARGET_DEVICE_NOT_YUNOS));
            return;
        }

        if (this.mYunosUploader.isTaskRunning()) {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "YunosUploader is uploading!");
            listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_IS_UPLOADING));
            return;
        }

        if (this.mHandler != null) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    QimoService.this.mYunosUploader.uploadApk(device, apkPath, listener);
                    QimoService.this.mYunosUploader.onTaskComplete();
                }
            });
        } else {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "mHandler is null!");
            listener.onQimoResult(new QimoActionBaseResult(YunosUploader.ERRORCODE_HANDLER_IS_NULL));
        }
    }

    /**
     * Only the step from empty to non-empty sends CMD_WAKEUP. Later activities only add to the
     * set.
     */
    public synchronized void wakeup(Activity activity)
    {
        String shortString = activity.getComponentName().toShortString();
        boolean wasEmpty = this.mRef.isEmpty();
        this.mRef.add(Integer.valueOf(activity.hashCode()));
        boolean isEmpty = this.mRef.isEmpty();

        if (wasEmpty && !isEmpty) {
            DlnaLog.logDebug("Qimo.Service", "ref.wakeup # doit, " + shortString);
            Message message = Message.obtain(this.mHandler, QimoHandler.CMD_WAKEUP);
            this.mHandler.sendMessage(message);
        }

        DlnaLog.logDebug("Qimo.Service", "ref.wakeup # " + this.mRef.size() + ", " + shortString);
    }

    /**
     * Returns false only while disabled; the code is sent as a single key byte on the quick
     * thread.
     */
    public boolean zoomIn()
    {
        boolean sent = true;
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "zoomIn #");
            this.mQuickCmdHandler.sendMessage(Message.obtain(this.mQuickCmdHandler, QimoHandler.CMD_ZOOMIN));
        }
        else
        {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
            sent = false;
        }
        return sent;
    }

    public boolean zoomOut()
    {
        boolean sent = true;
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "zoomOut #");
            this.mQuickCmdHandler.sendMessage(Message.obtain(this.mQuickCmdHandler, QimoHandler.CMD_ZOOMOUT));
        }
        else
        {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
            sent = false;
        }
        return sent;
    }

    /**
     * Both the manufacturer and the manufacturer URL must contain the same fixed domain string; a
     * missing value gives false.
     */
    private boolean isYunosDevice(Device device)
    {
        if (device == null) {
            DlnaLog.logWarning("Qimo.Service", " isYunosDevice device is null ");
            return false;
        }

        if (TextUtils.isEmpty(device.getManufacture()) || TextUtils.isEmpty(device.getManufactureURL())) {
            DlnaLog.logWarning("Qimo.Service", " isYunosDevice Manufacture is null ");
            return false;
        }

        return (device.getManufacture().contains("www.yunos.com")) && (device.getManufactureURL().contains("www.yunos.com"));
    }

    /**
     * Local DLNA (7) and cloud DLNA (8).
     */
    public static boolean isDLNADevice(int type)
    {
        if ((type != 7) && (type != 8)) {
            return false;
        }
        return true;
    }

    public static boolean isMiShareDevice(int type)
    {
        return type == 11;
    }

    private boolean isMiShareLocalDevice(int type)
    {
        return type == 12;
    }

    /**
     * Types 1, 2 and 9.
     */
    public boolean isDongle(int type)
    {
        boolean dongle = true;
        if ((type != 2) && (type != 1) && (type != 9))
            dongle = false;
        return dongle;
    }

    /**
     * Types 1, 6, 9 and 10. CMD_CONNECT combines this with isBox to find new boxes (6, 10).
     */
    public boolean isNewDevice(int type)
    {
        boolean newDevice = true;
        if ((type != 1) && (type != 6) && (type != 9) && (type != 10))
            newDevice = false;
        return newDevice;
    }

    /**
     * Types 2, 3 and 4. Successful pushes to these store the video locally and notify after a
     * delay.
     */
    public boolean isOldDevice(int type)
    {
        boolean oldDevice = true;
        if ((type != 2) && (type != 4) && (type != 3))
            oldDevice = false;
        return oldDevice;
    }

    public boolean isPC(int type)
    {
        return type == 9;
    }

    public boolean isTV(int type)
    {
        return (type == 4);
    }

    public boolean isTVSDK(int type)
    {
        return (type == 10);
    }

    public boolean isTVApp(int type)
    {
        return isTVSDK(type);
    }

    /**
     * Keeps every failure string seen in a persisted set. A pingback is sent only when the set
     * already existed and lacks the string, so the very first failure is stored but not reported.
     */
    private class MySearchDeviceFailedListener
            implements AddDeviceFailedListener
    {
        public void onAddDeviceFailed(String failedStr)
        {
            DlnaLog.logInfo("Qimo.Service", "onAddDeviceFailed # failed str is " + failedStr);
            synchronized (QimoService.this.mDaemonTimer)
            {
                SharedPreferences sharedPreferences = QimoService.this.getSharedPreferences("QimoConfig_QiyiID", Context.MODE_PRIVATE);
                // A copy is needed before adding, because the set returned by getStringSet must
                // not be modified.
                Set<String> stringSet = sharedPreferences.getStringSet("Config_Device_Search", null);
                if (stringSet != null)
                {
                    if (stringSet.contains(failedStr))
                    {
                        DlnaLog.logDebug("Qimo.Service", "onAddDeviceFailed #  return");
                        return;
                    }
                    // the set returned by getStringSet must not be modified in place
                    stringSet = new HashSet<>(stringSet);
                    // New strings are reported once; later repeats hit the contains check above
                    // and return.
                    stringSet.add(failedStr);
                    DlnaLog.logDebug("Qimo.Service", "onAddDeviceFailed # sendSearchFailedPingback now");
                    QimoService.this.sendSearchFailedPingback(failedStr);
                }
                else
                {
                    stringSet = new HashSet<>();
                    stringSet.add(failedStr);
                }
                // commit writes synchronously, inside the lock, so two failures cannot read the
                // same old set.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putStringSet("Config_Device_Search", stringSet);
                editor.commit();
            }
        }
    }

    /**
     * Keeps the device table in step with SDK discovery and broadcasts list changes.
     */
    private class MyDeviceChangedListener
            implements DeviceChangeListener
    {
        /**
         * Builds the descriptor outside the lock. A null descriptor means an unsupported device,
         * which is ignored.
         */
        public void deviceAdded(final Device device) {
            if (device == null) return;

            DlnaLog.logErrorMessage("Qimo.Service", "deviceAdded # " + device.getFriendlyName() + ", uuid = " + device.getUUID() + ", current = " + QimoService.this.mCurrentDeviceUUID);
            QimoDevicesDescInPlugin plugin = QimoService.this.QimoDevicesDescter(device);
            if (plugin == null) {
                DlnaLog.logErrorMessage("Qimo.Service", "deviceAdded # QimoDevicesDescter return null!");
                return;
            }

            synchronized (QimoService.SYNCLOCK) {
                QimoService.this.addDeviceIntoDeviceTable(plugin);
                // Every device arrival retries the saved device with a callback that does nothing.
                // An equal current uuid returns at once, and otherwise CMD_CONNECT succeeds only
                // if the saved uuid is in the SDK list.
                QimoService.this.connectByUUID4Plugin(QimoService.this.getQimoDeviceConfig(), new IQimoResultListener() {
                    public void onQimoResult(QimoActionBaseResult result) {
                    }
                });

                // Every branch ends in a device broadcast. For local MiShare devices with nothing
                // connected, the branches also reconnect the saved uuid when it is in the MiShare
                // list.
                if ((!QimoService.this.mIsMiSdkInit) || (QimoService.this.mCastNotify == null)) {
                    QimoService.this.sendBroadcastUpdateDevices("deviceAdded");
                } else if (QimoService.this.isMiShareLocalDevice(QimoService.getTypeOfDevice(device))) {
                    QimoService.this.mIsFindMiShareLocalDevice = true;

                    QimoDevicesDescInPlugin processDevice = QimoService.this.getConnectedDevice();
                    if (processDevice != null) {
                        QimoService.this.sendBroadcastUpdateDevices("deviceAdded");
                    } else {
                        String deviceConfig = QimoService.this.getQimoDeviceConfig();
                        if (TextUtils.isEmpty(deviceConfig)) {
                            QimoService.this.sendBroadcastUpdateDevices("deviceAdded");
                        } else {
                            Hashtable<String, QimoDevicesDescInPlugin> miShareDeviceList = QimoService.this.mCastNotify.getMiSdkDeviceList();
                            if ((miShareDeviceList != null) && (!miShareDeviceList.isEmpty())) {
                                if (miShareDeviceList.containsKey(deviceConfig)) {
                                    String configUuid = deviceConfig;
                                    QimoService.this.connectByUUID4Plugin(configUuid, new IQimoResultListener() {
                                        @Override
                                        public void onQimoResult(QimoActionBaseResult callbackResult) {
                                            DlnaLog.logDebug("Qimo.Service", " deviceAdded connect device result is ", Boolean.valueOf(callbackResult.isSuccess()));
                                        }
                                    });
                                }
                                QimoService.this.sendBroadcastUpdateDevices("deviceAdded");
                            } else {
                                QimoService.this.sendBroadcastUpdateDevices("deviceAdded");
                            }
                        }
                    }
                } else {
                    QimoService.this.sendBroadcastUpdateDevices("deviceAdded");
                }
            }
        }

        /**
         * Removal is done under the lock. The found-time entry stays.
         */
        public void deviceRemoved(Device device)
        {
            if (device == null)
                return;
            synchronized (QimoService.SYNCLOCK)
            {
                QimoService.this.removeDeviceFromDeviceTable(device.getUUID());
            }
            DlnaLog.logErrorMessage("Qimo.Service", (new StringBuilder()).append("deviceRemoved # ").append(device.getFriendlyName()).append(", uuid = ").append(device.getUUID()).append(", current=").append(mCurrentDeviceUUID).toString());
            // With the Mi SDK up, for MiShare local devices the session is cleared, and a broadcast
            // sent, only when the current uuid is in the MiSdk list, not when it equals this
            // device's uuid. Without it they are handled like other devices.
            if (mCastNotify != null && isMiShareLocalDevice(QimoService.getTypeOfDevice(device))) {
                mIsFindMiShareLocalDevice = false;
                Hashtable<String, QimoDevicesDescInPlugin> miSdkDeviceList = mCastNotify.getMiSdkDeviceList();
                if (!miSdkDeviceList.isEmpty())
                    if (miSdkDeviceList.containsKey(mCurrentDeviceUUID))
                    {
                        mCurrentDeviceUUID = null;
                        clearSession();
                        miShareSetCurrentDevice(null);
                        mCastIconProcessor.sendCastIconResultEvent(0);
                        sendBroadcastUpdateDevices("deviceRemoved");
                    }
            }
            else
            {
                // Only the current device's removal clears the connection: session, DLNA target
                // and icon. The list broadcast goes out for any removed device.
                if ((mCurrentDeviceUUID != null) && (mCurrentDeviceUUID.equals(device.getUUID())))
                {
                    mCurrentDeviceUUID = null;
                    clearSession();
                    dlnaSetCurrentDevice(null);
                    mCastIconProcessor.sendCastIconResultEvent(0);
                }
                sendBroadcastUpdateDevices("deviceRemoved");
            }
        }

        /**
         * A null descriptor leaves the table unchanged, but the broadcast still goes out.
         */
        public void deviceUpdated(Device device)
        {
            DlnaLog.logInfo("Qimo.Service", (new StringBuilder()).append("deviceUpdated # ").append(device.getFriendlyName()).append(", uuid=").append(device.getUUID()).append(", current=").append(mCurrentDeviceUUID).toString());
            synchronized (QimoService.SYNCLOCK) { QimoService.this.updateDeviceInDeviceTable(QimoService.this.QimoDevicesDescter(device)); }
            sendBroadcastUpdateDevices("deviceUpdated");
        }
    }

    /**
     * One instance per command thread. Both run the same handleMessage_ and share the service's
     * state. The message codes below are the what values that the public methods post.
     */
    private class QimoHandler extends Handler
    {
        static final int CMD_CHANGE_AUDIO_TRACK = 37;
        static final int CMD_CHANGE_DANMAKU_CONFIG = 42;
        static final int CMD_CHANGE_PLAY_SPEED = 35;
        static final int CMD_CHANGE_RES = 25;
        static final int CMD_CHANGE_VIEW = 45;
        static final int CMD_CLICK = 15;
        static final int CMD_CONFIG = 2;
        static final int CMD_CONNECT = 4;
        static final int CMD_DANMAKU_SETTING = 36;
        static final int CMD_FLING = 11;
        static final int CMD_GET_DANMAKU_CONFIG = 43;
        static final int CMD_GET_POSITION = 19;
        static final int CMD_GOBACK = 8;
        static final int CMD_HOMESCREEN = 14;
        static final int CMD_LONGPRESS = 16;
        static final int CMD_MENU = 9;
        static final int CMD_PHONE_SYNC = 28;
        static final int CMD_PUSH = 5;
        static final int CMD_PUSH_LOCAL = 29;
        static final int CMD_QUERY_OFFLINE = 30;
        static final int CMD_RENAME = 21;
        static final int CMD_REQUESR_AUDIO_EARPHONE = 34;
        static final int CMD_SCROLL = 10;
        static final int CMD_SEARCH = 3;
        static final int CMD_SEEK = 12;
        static final int CMD_SEEKING_BACKWARD = 38;
        static final int CMD_SEEKING_FINISH = 40;
        static final int CMD_SEEKING_FORWARD = 39;
        static final int CMD_SEEK_ACCURATE = 20;
        static final int CMD_SEND_DANMAKU_MSG = 44;
        static final int CMD_SET_VOLUME = 26;
        static final int CMD_SKIP_GET = 23;
        static final int CMD_SKIP_SET = 22;
        static final int CMD_SLEEP = 18;
        static final int CMD_START = 0;
        static final int CMD_START_EARPHONE = 31;
        static final int CMD_STOP = 1;
        static final int CMD_STOP_EARPHONE = 32;
        static final int CMD_STOP_PLAYING_NEWTV = 27;
        static final int CMD_SYNC_EARPHONE = 33;

        static final int CMD_SYNC_SEEKING = 41;
        static final int CMD_VOLUME = 13;
        static final int CMD_WAKEUP = 17;
        static final int CMD_VIDEO_LIST = 24;
        static final int CMD_ZOOMIN = 6;
        static final int CMD_ZOOMOUT = 7;

        /**
         * Single-byte key codes passed to the SDK alongside the JSON form of a command, or alone
         * for the seeking commands.
         */
        static final byte DMC_CMD_TOP = 0;
        static final byte DMC_CMD_BOTTOM = 1;
        static final byte DMC_CMD_LEFT = 2;
        static final byte DMC_CMD_RIGHT = 3;
        static final byte DMC_CMD_HOME = 49;
        static final byte DMC_CMD_BACK = 51;
        static final byte DMC_CMD_MENU = 52;
        static final byte DMC_CMD_SEEK_LEFT = 53;
        static final byte DMC_CMD_SEEK_RIGHT = 54;
        static final byte DMC_CMD_VOLUME_TOP = 55;
        static final byte DMC_CMD_VOLUME_BOTTOM = 56;
        static final byte DMC_CMD_FLING_LEFT = 57;
        static final byte DMC_CMD_FLING_RIGHT = 58;
        static final byte DMC_CMD_SYNC_SEEKING = 62;
        static final byte DMC_CMD_SEEKING_FORWARD = 60;
        static final byte DMC_CMD_SEEKING_BACKWARD = 59;
        static final byte DMC_CMD_SEEKING_FINISH = 61;
        static final byte DMC_CMD_CLICK = 50;

        /**
         * Combined with the suffix to give each handler's log tag.
         */
        static final String TAG_PREFIX = "Qimo.SDKHandler";
        String TAG;

        public QimoHandler(Looper looper, String suffix) {
            super(looper);

            TAG = TAG_PREFIX + "." + suffix;

            DlnaLog.logDebug(TAG, "constructor #");
        }

        /**
         * Shared by CMD_PUSH and CMD_PUSH_LOCAL. It builds the pushvideo command, sends it and
         * waits for the reply. It then sorts the reply into an error code, sends the push and
         * device-state pingbacks, answers the caller on the main looper, and either keeps the
         * session or clears it.
         */
        private void cmdPushLogic(boolean isOffline, String cmdOp, Message msg) {
            if (msg.obj instanceof ParamCmdPush) {
                ParamCmdPush param = (ParamCmdPush) msg.obj;
                //record current device connect status
                boolean connectStatus = true;
                // connectStatus starts true and turns false when the push fails or the device
                // cannot be found just before sending.
                DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + ", param: " + param.toString());

                try {
                    final JSONObject jsonObject = new JSONObject();

                    jsonObject.put("timestamp", "" + System.currentTimeMillis());
                    jsonObject.put("history", "" + param.seekTime);

                    // No connected device: the caller gets code 200000 and the session is cleared,
                    // so notifications for this push are no longer matched.
                    QimoDevicesDesc curDev = getConnectedDevice();
                    if (curDev == null) {
                        callBackPushVideoResult(param.callbackHost, 200000, "", cmdOp);
                        clearSession();

                        return;
                    }

                    DlnaLog.logError(TAG, "push in plugin, currentDevUuid:", curDev.uuid);
                    // Dongles take the caller's platform as is. Other receivers get a fixed
                    // platform plus the caller's value as platform_code.
                    if(isDongle(curDev.type)) {
                        jsonObject.put("platform", param.platform);
                    } else {
                        jsonObject.put("platform", "lite_gphone");
                        jsonObject.put("platform_code", param.platform);
                        jsonObject.put("agent_type", "541");
                    }
                    jsonObject.put("mbversion", QyContext.getClientVersion(QyContext.getAppContext()));
                    jsonObject.put("tvid", param.tvId);
                    jsonObject.put("aid", param.albumId);
                    jsonObject.put("res", "" + param.res);
                    jsonObject.put("title", param.title);
                    jsonObject.put("collection_id", param.collectionId);
                    jsonObject.put("channel_id", param.channelId);
                    jsonObject.put("program_id", param.programId);
                    jsonObject.put("boss", param.boss);
                    jsonObject.put("ctype", param.ctype);
                    jsonObject.put("key", param.key);
                    jsonObject.put("auth", param.auth);
                    jsonObject.put("audiotrack", String.valueOf(param.audioTrack));
                    jsonObject.put("mv_vision_id", String.valueOf(param.viewId));
                    jsonObject.put("mv_is_mix", String.valueOf(param.viewPlayModel));
                    jsonObject.put("open_for_oversea", param.passCopyright);
                    jsonObject.put("session", param.session);
                    jsonObject.put("area", isTaiwanMode() ? "TWN" : "CHN");

                    if (isOffline) {
                        jsonObject.put("offline", "1");
                        if (!TextUtils.isEmpty(param.localVideoPath)) {
                            // The directory is served by the SDK's web server and the file is
                            // addressed within it. For example, "/sdcard/a/b.mp4" serves
                            // "/sdcard/a/" and asks for "/b.mp4". A path whose only "/" is at
                            // index 0 sends an empty offline_url.
                            int index = param.localVideoPath.lastIndexOf("/");
                            if (index > 0) {
                                String url = param.localVideoPath.substring(0, index + 1);
                                String fileName = param.localVideoPath.substring(index);

                                mSDK.StartQimoWebServer(url);
                                jsonObject.put("offline_url", mSDK.GetQimoFileAddress(fileName));
                                DlnaLog.logInfo(TAG, mSDK.GetQimoFileAddress(fileName));
                            } else {
                                jsonObject.put("offline_url", "");
                            }
                        } else {
                            jsonObject.put("offline_url", "");
                        }
                    }

                    // Negative v values are left out of the command.
                    if (param.v >= 0) {
                        jsonObject.put("v", param.v);
                    }

                    JSONStringer js = new JSONStringer();
                    js.object().key("type").value("control")
                            .key("control").value("pushvideo")
                            .key("value").value(jsonObject)
                            .endObject();
                    final String cmd = js.toString();

                    // The device is read again just before sending; if it disappeared since the
                    // check above, nothing is sent and the session is cleared.
                    QimoDevicesDescInPlugin dev = getConnectedDevice();
                    int devType = getConnectedDeviceType();
                    String ctype = getCurVideoCType();

                    DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + " begin, dev " + dev + ", cmd " + cmd + ", mSDK" + mSDK);
                    boolean success = false;
                    int errorCode = 0;
                    String errorDesc = "";
                    if (dev != null) {
                        long now = System.nanoTime();

                        // Blocks this handler thread until the SDK returns a reply.
                        String rsp = mSDK.sendMessage(cmd, true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + " done, response " + rsp);

                        QimoDevicesDescInPlugin curDev2 = getConnectedDevice();
                        long timeCost = System.nanoTime() - now;
                        // The literal "success" passes at once. Other non-empty replies go through
                        // JsonResponseParser, and plain-text replies are classified by their
                        // prefix.
                        success = "success".equals(rsp);
                        if (!success) {
                            if (!TextUtils.isEmpty(rsp)) {
                                JsonResponseParser jp = new JsonResponseParser(rsp);
                                success = jp.isSuccess();

                                if (success) {
                                    errorCode = 0;
                                    errorDesc = "";
                                } else if (jp.isResultFalse()) {
                                    if (jp.getErrorCode() != 0) {
                                        errorCode = jp.getErrorCode();
                                        errorDesc = jp.getErrorDesc();
                                    } else {
                                        errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_RESULT_FALSE;
                                        errorDesc = "";
                                    }
                                } else {
                                    if ("fail".equals(rsp)) {
                                        errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_FAIL;
                                    } else if (rsp.startsWith("Device:")) {
                                        errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_DEVICE_NULL;
                                    } else if (rsp.startsWith("SendMessageAction:")) {
                                        errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_ACTION_NULL;
                                    } else if (rsp.startsWith("Fail Device:")) {
                                        errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_FAIL_DEVICE;
                                    } else if (rsp.startsWith("Fail Remove:")) {
                                        errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_FAIL_REMOVE;
                                    } else if (rsp.startsWith("Exception:")) {
                                        errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_EXCEPTION;
                                    } else {
                                        errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_RESULT_OTHER;
                                    }
                                    errorDesc = "";
                                }
                            } else {
                                // Null and empty replies get separate codes, so a missing reply
                                // can be told apart from an empty one.
                                if (rsp == null) {
                                    errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_NULL;
                                } else if ("".equals(rsp)) {
                                    errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_EMPTY;
                                } else {
                                    errorCode = QimoPingbackManager.QIMO_PUSH_FAILED_ERROR_CODE_STRING_NULL;
                                }
                                errorDesc = "";
                            }
                           DlnaLog.logError(TAG, " errorCode is : ", String.valueOf(errorCode), ",response:", rsp);
                        }
                        // Nanoseconds divided by 1,000,000 gives milliseconds; for example,
                        // 1,234,000,000 ns is logged as 1234 ms.
                        DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + " done, " + (success ? "success" : "fail")
                            + ", " + (int) (timeCost / 1000000) + " ms"
                            + ", dev " + dev.toShortString() + "/" + (curDev2 == null ? "null" : curDev2.toShortString())
                            + ", response: " + rsp);

                        // Combines the device type, the error code and the ctype into the full
                        // code reported in both pingbacks.
                        String ecd = ToolsUtil.getFullErrorCode(devType, errorCode, ctype);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + ", pingback, devType=" + devType);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("aid", param.albumId);
                        map.put("tid", param.tvId);
                        map.put("c1", param.channelId);
                        map.put("stream", String.valueOf(param.res));
                        map.put("errorcode", ecd);

                        if (isOffline) {
                            map.put("type", "1");
                        } else {
                            if (param.ctype.equals("3")) {
                                map.put("type", "3");
                            } else {
                                map.put("type", "0");
                            }
                        }

                        //record current device connect status
                        if (success) {
                            // On success: the caller package becomes the saved plugin id, the
                            // device is saved for local re-detection, and the title is stored.
                            setPluginIdConfig(mDataCenter.getCallerPackage());
                            setDeviceInfo(find(curDev.uuid));
                            saveVideoTitle(param.tvId, param.title);
                        } else {
                            connectStatus = false;
                        }
                        String deviceversion;
                        // Only dongles that are not PCs, types 1 and 2, report a device version.
                        if (!isDongle(devType) || isPC(devType)) {
                            deviceversion = "";
                        } else {
                            QimoDevicesDesc dongle = (QimoDevicesDesc) dev;
                            deviceversion = String.valueOf(dongle.mDeviceVersion);
                        }
                        map.put("deviceversion", deviceversion);
                        map.put("psdetp", ToolsUtil.getPsdetpByType(dev));
                        map.put("xytp", ToolsUtil.getXytpByDeviceType(devType));
                        map.put("na", ToolsUtil.getName(dev));
                        map.put("ma", ToolsUtil.getManufacturer(dev));
                        DlnaLog.logErrorMessage(TAG, " aid is : ", param.albumId, " tid is : ", param.tvId, " rate is : ", String.valueOf(param.res));
                        addDevicesStatisticsToPingbackMap(map, false);

                        HashMap<String, String> statePingbackMap = new HashMap<>();
                        statePingbackMap.put("fatherid", param.albumId);
                        statePingbackMap.put("r", param.tvId);
                        statePingbackMap.put("c1", param.channelId);
                        statePingbackMap.put("ra", String.valueOf(param.res));
                        statePingbackMap.put("lldcheck", getIsLldPingback());
                        statePingbackMap.put("s2", param.rpage);
                        statePingbackMap.put("s3", param.block);
                        statePingbackMap.put("s4", param.rseat);
                        statePingbackMap.put("ce", param.ce);
                        statePingbackMap.put("redv", deviceversion);
                        statePingbackMap.put("ve", param.ve);
                        statePingbackMap.put("play_t", ctype);
                        statePingbackMap.put("filefmt", "");//默认为空
                        // clipid is the view id, or the tv id when no view was chosen (-1).
                        statePingbackMap.put("clipid", param.viewId != -1 ? String.valueOf(param.viewId) : param.tvId);

                        addDevicesStatisticsToPingbackMap(statePingbackMap, true);

                        // Without a full error code, a default is built from the protocol type and
                        // the ctype, taking QimoPingbackManager's ctype when this push has none.
                        if (!TextUtils.isEmpty(ecd)) {
                            statePingbackMap.put("ecd", ecd);
                        } else {
                            if (TextUtils.isEmpty(ctype)) {
                                statePingbackMap.put("ecd", ToolsUtil.getDefaultErrorCode(ToolsUtil.getXytpByDeviceType(devType), QimoPingbackManager.getCtype()));
                            } else {
                                statePingbackMap.put("ecd", ToolsUtil.getDefaultErrorCode(ToolsUtil.getXytpByDeviceType(devType), ctype));
                            }
                        }

                        if (success) {
                            map.put("ms", "" + (int) (timeCost / 1000000));
                            QimoPingbackManager.deliverPingback(QimoPingbackManager.ACTION_QIMO_DELIVER_PUSHSUCCESS, map);

                            // timestamp is the caller's start time. A positive value adds a
                            // pingback with the milliseconds spent since then.
                            long ts = param.timestamp;
                            if (ts > 0) {
                                long spent = System.currentTimeMillis() - ts;
                                HashMap<String, String> map3 = new HashMap<>();
                                map3.put("spent", "" + spent);
                                QimoPingbackManager.deliverPingback(QimoPingbackManager.ACTION_QIMO_PINGBACK_R4634, map3);
                            }
                            // The usage-time pingback is sent only when the saved plugin id is
                            // "player".
                            if ("player".equals(getPluginIdConfig())) {
                                QimoPingbackUtils.sendUsedTimePingback(dev, param.channelId, param.ctype, param.albumId, param.tvId, String.valueOf(param.res));
                            }

                            statePingbackMap.put("stat", "0");
                            statePingbackMap.put("ec", "");
                            statePingbackMap.put("errdes", "");
                            statePingbackMap.put("ucd", "");
                            statePingbackMap.put("upnpdesc", "");

                        } else {
                            // Failed pushes report the raw reply as the error description.
                            map.put("errordesc", rsp);
                            QimoPingbackManager.deliverPingback(QimoPingbackManager.ACTION_QIMO_DELIVER_PUSHFAILEDSEND, map);

                            statePingbackMap.put("stat", "1");
                            statePingbackMap.put("ec", "2");
                            statePingbackMap.put("errdes", rsp);
                            statePingbackMap.put("ucd", "");
                            statePingbackMap.put("upnpdesc", "");
                        }
                        PingbackManager.sendDeviceStatePingback(dev, statePingbackMap);

                        //老设备 写入内存
                        if (success && isOldDevice(devType)) {
                            // Old devices get the pushed ids set on the shared video and state 1
                            // locally, and setCurVideoState broadcasts this.
                            DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + ", set information for old device");
                            setCurVideoID(param.tvId, param.albumId);
                            setCurVideoState(1);
                        }

                    } else {
                        connectStatus = false;
                    }

                    // The caller is answered before the session is kept or cleared, with code 0 on
                    // success.
                    callBackPushVideoResult(param.callbackHost, errorCode, errorDesc, cmdOp);

                    if (connectStatus) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + ", send broadcast for old device");
                                sendUpdateVideo();
                            }
                        };

                        // old devices are notified after a short delay
                        if (isOldDevice(devType)) {
                            // Old devices get another video broadcast after 200 ms. Every other
                            // device gets the phone_sync polling task.
                            mMainHandler.postDelayed(task, 200);
                        } else {
                            sendQimoPhoneSync();
                        }
                    } else {
                        //clear previous session
                        clearSession();
                    }
                } catch (Exception e) {
                    String errorMsg = "handleMessage # sdk." + cmdOp + " ... catch exception " + e.toString();
                    DlnaLog.logError(TAG, errorMsg);

                    // Exceptions while building or sending report code 500001 with the exception
                    // text; the session is kept.
                    int errorCode = 500001;
                    callBackPushVideoResult(param.callbackHost, errorCode, errorMsg, cmdOp);
                }
            }
        }

        /**
         * Any exception a case lets through is logged here, so it never stops the thread's looper.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                DlnaLog.logDebug(TAG, "handleMessage" + QimoService.this.toString() + "#"
                        + " is mThreadRunning? " + (mThread == null ? false : mThread.isAlive()));

                handleMessage_(msg);

            } catch (Exception e) {
                DlnaLog.logDebug(TAG, "handleMessage # collect - exception: ", e);
            }
        }

        /**
         * Every message is dropped, without answering its callback, while the SDK is missing, the
         * service is disabled or it has been destroyed. The codes below run on the handler's own
         * thread, and each blocking sendMessage holds that thread until the receiver replies.
         */
        public void handleMessage_(Message msg) {
            MediaControlPoint sdk = mSDK;
            boolean living = mIsServiceLiving.get();

            DlnaLog.logDebug(TAG, "handleMessage # qimo is " + (mEnabled ? "enabled" : "disabled")
                    + ", service " + (living ? "is" : "isn't") + " running, "
                    + "device " + mCurrentDeviceUUID + ", what=" + msg.what);

            if (sdk == null || !mEnabled || !living) {
                DlnaLog.logDebug(TAG, "handleMessage # ignore, enable=" + mEnabled + ", living="
                        + living + ", sdk=" + sdk);
                return;
            }

            String response = "";

            switch (msg.what) {
                // CMD_START and CMD_STOP are accepted but do nothing here.
                case 0:
                case 1:
                    break;

                /**
                 * 搜索设备
                 */
                case CMD_SEARCH: {
                    // The result of the search arrives through the device listener, not here.
                    DlnaLog.logErrorMessage(TAG, "handleMessage # sdk.search() begin");
                    mSDK.search();
                    DlnaLog.logErrorMessage(TAG, "handleMessage # sdk.search() done");
                    break;
                }

                /**
                 * 连接设备
                 */
                case CMD_CONNECT: {
                    if (!(msg.obj instanceof ParamCmdConnect)) {
                        break;
                    }

                    // Decides whether the previous device held a private-service subscription that
                    // must be dropped. That is the case for dongles (1, 2, 9) and new boxes (6,
                    // 10), unless the previous uuid is in the MiShare list.
                    boolean isCurrentDeviceTypeDongle = false;
                    // 连接设备时过滤之前已连接的小米box
                    String deviceUuid = mCurrentDeviceUUID;
                    Hashtable<String, QimoDevicesDescInPlugin> miSdkDevices = null;
                    if (mCastNotify != null) {
                        miSdkDevices = mCastNotify.getMiSdkDeviceList();
                    }

                    if (!TextUtils.isEmpty(deviceUuid) && miSdkDevices != null
                            && miSdkDevices.containsKey(deviceUuid)) {
                        // 如果当前连接是米家盒子，则不处理
                    } else {
                        // An empty previous uuid makes find return null and the type -1, so
                        // nothing is unsubscribed.
                        Device currentDevice = find(deviceUuid);
                        int ucT = getTypeOfDevice(currentDevice);
                        DlnaLog.logDebug(TAG, "CMD_CONNECT usT " + ucT);
                        boolean isCurrentDeviceDongle = isDongle(ucT);

                        boolean currentDeviceIconNeedReset = isBox(ucT) && isNewDevice(ucT);
                        if (isCurrentDeviceDongle || currentDeviceIconNeedReset) {
                            isCurrentDeviceTypeDongle = true;
                        } else {
                            isCurrentDeviceTypeDongle = false;
                        }
                    }

                    ParamCmdConnect param = (ParamCmdConnect) msg.obj;
                    String uuid = param.uuid;

                    DlnaLog.logDebug(TAG, "CMD_CONNECT uuid is  ", uuid);

                    // An empty target ends the command without answering either callback.
                    if (TextUtils.isEmpty(uuid)) {
                        break;
                    }

                    // A MiShare uuid is not in the SDK list itself; the local MiShare box from the
                    // table stands behind it, with type 11.
                    boolean isNewMiShare = miSdkDevices != null && miSdkDevices.containsKey(uuid);

                    Device ndl;
                    int nsT;
                    boolean newIsDongle = false; //是否为dongle
                    boolean newIsNewBox = false; //是否为新盒子
                    // For ordinary devices the target and its type come from the SDK list;
                    // newIsDongle and newIsNewBox decide below whether to subscribe.
                    if (!isNewMiShare) {
                        ndl = find(uuid);
                        nsT = getTypeOfDevice(ndl);

                        newIsDongle = isDongle(ndl);
                        newIsNewBox = isBox(nsT) && isNewDevice(nsT);

                    } else {
                        QimoDevicesDesc miLocalDevice = getLocalMiShareDevice();
                        if (miLocalDevice != null) {
                            ndl = find(miLocalDevice.uuid);
                            nsT = 11;
                        } else {
                            ndl = null;
                            nsT = -1;
                        }
                    }
                    DlnaLog.logDebug(TAG, "CMD_CONNECT nsT " + nsT);

                    // The target's IP address is stored for the BI SDK before the switch.
                    if(ndl != null) {
                        saveDeviceIpForBiSdk(ndl.getIpAddress());
                    }

                    DlnaLog.logDebug(TAG, "handleMessage # sdk.connect begin, "
                            + uuid + "/" + nsT);

                    // The target is handed to exactly one controller: MiShareService, DlnaService
                    // for types 7 and 8, or the SDK for everything else. This happens even when
                    // the lookup found nothing.
                    if(isNewMiShare) {
                        miShareSetCurrentDevice(ndl);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.connect, miShare ");
                    }else {
                        if(isDLNADevice(nsT)) {
                            DlnaLog.logDebug(TAG, "handleMessage # sdk.connect, dlna");
                            dlnaSetCurrentDevice(ndl);
                        } else {
                            DlnaLog.logDebug(TAG, "handleMessage # sdk.connect, qimo");
                            mSDK.setCurrentDevice(ndl, false);
                        }
                    }
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.connect done");

                    // Success means the device, or the box behind a MiShare uuid, is still in the
                    // SDK list. On failure mCurrentDeviceUUID keeps its previous value.
                    boolean connectSuccess = false;

                    if (isNewMiShare) {
                        QimoDevicesDesc miLocalDevice = getLocalMiShareDevice();
                        if (miLocalDevice != null) {
                            connectSuccess = find(miLocalDevice.uuid) != null;
                            if (connectSuccess) {
                                mCurrentDeviceUUID = uuid;
                                mCurrentDeviceType = nsT;
                                setQimoDeviceConfig(uuid);
                                DlnaLog.logDebug(TAG, "handleMessage # sdk.connect miShare "
                                        + uuid);
                            } else {
                                DlnaLog.logError(TAG,
                                        "handleMessage # sdk.connect miShare doubleCheck failed"
                                                + uuid);
                            }
                        }
                    } else {
                        connectSuccess = find(uuid) != null;
                        if (connectSuccess) {
                            mCurrentDeviceUUID = uuid;
                            mCurrentDeviceType = nsT;
                            setQimoDeviceConfig(uuid);
                            DlnaLog.logDebug(TAG, "handleMessage # sdk.connect " + uuid);
                        } else {
                            DlnaLog.logError(TAG,
                                    "handleMessage # sdk.connect doubleCheck failed" + uuid);
                        }
                    }

                    // Both callbacks run on the main looper, before the subscription work below.
                    if (param.callbackHost != null) {
                        final boolean finalOk = connectSuccess;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DlnaLog.logDebug(TAG,
                                        "handleMessage # sdk.connect callbackHost");
                                try {
                                    param.callbackHost
                                            .onQimoResult(QimoActionBaseResult
                                                    .getBooleanInstance(finalOk));
                                } catch (Exception e) {
                                    DlnaLog.logException(TAG,
                                            "handleMessage # sdk.connect callbackHost, exception: ",
                                            e);
                                }
                            }
                        });
                    }
                    if (param.callbackPlugin != null) {
                        final boolean finalOk1 = connectSuccess;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DlnaLog.logDebug(TAG,
                                        "handleMessage # sdk.connect callbackPlugin");
                                try {
                                    param.callbackPlugin
                                            .onQimoResult(QimoActionBaseResult
                                                    .getBooleanInstance(finalOk1));
                                } catch (Exception e) {
                                    DlnaLog.logException(TAG,
                                            "handleMessage # sdk.connect callbackPlugin, exception: ",
                                            e);
                                }
                            }
                        });
                    }

                    if (connectSuccess) {
                        // 之前连接的是dongle或新盒子时，先退订其私有服务
                        if (!TextUtils.isEmpty(deviceUuid) && isCurrentDeviceTypeDongle) {
                            // The old device's private service is dropped only after the new one
                            // is confirmed.
                            DlnaLog.logDebug(TAG,
                                    "handleMessage # sdk.connect, unsubscribe " + deviceUuid
                                            + "...");
                            boolean result = mSDK.unsubscribePrivateService(deviceUuid);
                            DlnaLog.logDebug(TAG, "handleMessage # sdk.connect, unsubscribe "
                                    + deviceUuid + ", result " + result);
                        }

                        // Dongles and new boxes start from an empty video and subscribe to the
                        // private service. Other devices keep the video info only if it was
                        // recorded for this uuid.
                        if(newIsDongle || newIsNewBox) {
                            // 如果切换到的是dongle或新盒子，则清空videoinfo，并订阅服务
                            DlnaLog.logDebug(TAG,
                                    "handleMessage # sdk.connect, reset videoinfo before subscribe");
                            resetCurVideo();
                            DlnaLog.logDebug(TAG,
                                    "handleMessage # sdk.connect, subscribe " + mCurrentDeviceUUID
                                            + "...");
                            boolean result = mSDK.subscribePrivateService();
                            DlnaLog.logDebug(TAG, "handleMessage # sdk.connect, subscribe "
                                    + mCurrentDeviceUUID + ", result " + result);
                        } else {
                            // videoinfo不属于当前设备时清空
                            if (!getTargetDeviceOfCurVideo().equals(mCurrentDeviceUUID)) {
                                // For example, reconnecting to the same non-dongle device keeps
                                // its video, while a different device resets it.
                                DlnaLog.logDebug(TAG,
                                        "handleMessage # sdk.connect, reset out-of-date videoinfo");
                                resetCurVideo();
                            }
                        }
                        // DLNA and MiShare devices send an icon state right after connecting. For
                        // DLNA that is KEEP_CURRENT while the state query runs.
                        if (isDLNADevice(mCurrentDeviceType)) {
                            int newIconState = getDlnaCastIconState();
                            mCastIconProcessor.sendCastIconResultEvent(newIconState);
                        }
                        if (isMiShareDevice(mCurrentDeviceType)) {
                            int newIconState = getMiShareDeviceIconState();
                            mCastIconProcessor.sendCastIconResultEvent(newIconState);
                        }

                        sendBroadcastUpdateDevices("handleMessage # sdk.connect");
                    }
                    break;
                }

                /**
                 * 推送视频
                 */
                case CMD_PUSH: {
                    // Online push: no offline flag and no local file.
                    cmdPushLogic(false, "push", msg);
                    break;
                }

                case CMD_ZOOMIN: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.zoomIn begin");
                    // Zoom sends only a single key byte, without JSON.
                    mSDK.sendMessage((byte) 114);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.zoomIn done");
                    break;
                }

                case CMD_ZOOMOUT: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.zoomOut begin");
                    mSDK.sendMessage((byte) 113);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.zoomOut done");
                    break;
                }

                /**
                 * 发送返回消息
                 */
                case CMD_GOBACK: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.goBack begin");
                        // The stop command is tried only in earphone mode, because of the
                        // short-circuit. The earphone flags are cleared only if the stop reports
                        // success, and goback is sent in every case.
                        if (isEarphoneOn && sendMsgStopEar()) { // 是否为耳机模式，如果为耳机模式，则发送指令关闭
                            isEarphoneOn = false;
                            mIsInitEarphoneTransfer = false;
                        }

                        // goback is sent with the JSON form and key code 51.
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("goback")
                                .key("value").value("").endObject();
                        mSDK.sendMessage(cmdJson.toString(), DMC_CMD_BACK, false);

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.goBack done, value:51, json:"
                                + cmdJson.toString());

                        // Dongles reset the video info on back.
                        QimoDevicesDesc device = getConnectedDevice();
                        if (device != null && isDongle(device.type)) {
                            // dongle 返回时清空videoinfo
                            resetCurVideo();
                            DlnaLog.logDebug(TAG, "handleMessage # sdk.goBack @ dongle, clear video info");
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.goBack ... catch exception ", e);
                    }
                    break;
                }

                /**
                 * 发送menu消息
                 */
                case CMD_MENU: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.menu begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("menu")
                                .key("value").value("").endObject();
                        mSDK.sendMessage(cmdJson.toString(), DMC_CMD_MENU, false);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.menu done, value:52, json:"
                                + cmdJson.toString());
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.menu ... catch exception ", e);
                    }
                    break;
                }

                /**
                 * 发送跳转消息
                 */
                case CMD_SCROLL: {
                    // Payload type is checked in each case, and a mismatch is skipped.
                    if (!(msg.obj instanceof ParamCmdScroll)) {
                        break;
                    }

                    ParamCmdScroll param = (ParamCmdScroll) msg.obj;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.scroll begin");
                        JSONObject content = new JSONObject();
                        content.put("offsetX", param.x).put("offsetY", param.y);
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("jump")
                                .key("value").value(content).endObject();
                        // The key byte follows the larger movement axis; see getDirection.
                        byte keyCmd = getDirection(param.x, param.y);
                        mSDK.sendMessage(cmdJson.toString(), keyCmd, false);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.scroll done:" + keyCmd
                                + ", json:" + cmdJson.toString());
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.scroll ... catch exception ", e);
                    }

                    break;
                }

                /**
                 * 快速滑动
                 * 发送快速滑动消息
                 */
                case CMD_FLING: {
                    if (!(msg.obj instanceof ParamCmdFling)) {
                        break;
                    }

                    ParamCmdFling param = (ParamCmdFling) msg.obj;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.fling begin");
                        JSONObject content = new JSONObject();
                        content.put("velocityX", param.x).put("velocityY", param.y);
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("fling")
                                .key("value").value(content).endObject();

                        // Only the horizontal velocity picks the key: positive is right (58),
                        // anything else left (57).
                        int keyCmd;
                        if (param.x > 0) {
                            keyCmd = DMC_CMD_FLING_RIGHT;
                        } else {
                            keyCmd = DMC_CMD_FLING_LEFT;
                        }

                        mSDK.sendMessage(cmdJson.toString(), (byte)keyCmd, false);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.fling done, value:" + keyCmd
                                + ", json:" + cmdJson.toString());
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.fling ... catch exception ", e);
                    }

                    break;
                }

                /**
                 * 发送快进快退消息
                 */
                case CMD_SEEK: {
                    if (!(msg.obj instanceof ParamCmdSeek)) {
                        break;
                    }

                    ParamCmdSeek param = (ParamCmdSeek) msg.obj;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.seek begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("seek")
                                .key("value").value(param.value).endObject();

                        // 3 and 2 are the same values as DMC_CMD_RIGHT and DMC_CMD_LEFT.
                        int keyCmd;
                        if (param.forward) {
                            keyCmd = 3;
                        } else {
                            keyCmd = 2;
                        }

                        mSDK.sendMessage(cmdJson.toString(),(byte)keyCmd, false);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.seek done, value:" + keyCmd
                                + ", json:" + cmdJson.toString());
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.seek ... catch exception ", e);
                    }

                    break;
                }

                /**
                 * 发送音量加减
                 */
                case CMD_VOLUME: {
                    if (!(msg.obj instanceof ParamCmdVolume)) {
                        break;
                    }

                    ParamCmdVolume param = (ParamCmdVolume) msg.obj;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.volume begin");
                        if (isEarphoneOn) { // 耳机模式音量增加改用手机音量管理器
                            if (param.up) {
                                QimoUtility.changeCurrentVolume(getApplicationContext(),
                                        QimoUtility.getCurrentVolume(getApplicationContext()) + 2,
                                        false);
                            } else {
                                QimoUtility.changeCurrentVolume(getApplicationContext(),
                                        QimoUtility.getCurrentVolume(getApplicationContext()) - 2,
                                        false);
                            }
                            // This break exits the switch, so in earphone mode no command reaches
                            // the device.
                            break;
                        }

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("volume")
                                .key("value").value(param.up ? "1" : "-1").endObject();

                        int keyCmd;
                        if (param.up) {
                            keyCmd = DMC_CMD_VOLUME_TOP;
                        } else {
                            keyCmd = DMC_CMD_VOLUME_BOTTOM;
                        }

                        mSDK.sendMessage(cmdJson.toString(),(byte)keyCmd, false);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.volume done, value:" + keyCmd
                                + ", json:" + cmdJson.toString());
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.volume ... catch exception ",
                                e);
                    }

                    break;
                }

                /**
                 * 发送主屏消息
                 */
                case CMD_HOMESCREEN: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.homescreen begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("home")
                                .key("value").value("").endObject();
                        mSDK.sendMessage(cmdJson.toString(), DMC_CMD_HOME, false);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.homescreen done, value:49, json:"
                                + cmdJson.toString());
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.homescreen ... catch exception ",
                                e);
                    }
                    break;
                }

                /**
                 * 发送点击消息
                 */
                case CMD_CLICK: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.click begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("click")
                                .key("value").value("").endObject();
                        mSDK.sendMessage(cmdJson.toString(), DMC_CMD_CLICK, false);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.click done, value:50, json:"
                                + cmdJson.toString());
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.click ... catch exception ",
                                e);
                    }
                    break;
                }

                /**
                 * 发送长按消息
                 */
                case CMD_LONGPRESS: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.longpress begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control")
                                .value("longpress").key("value").value("").endObject();
                        // Long press passes no key byte, only JSON.
                        mSDK.sendMessage(cmdJson.toString(), null, false);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.longpress done, json:"
                                + cmdJson.toString());
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.longpress ... catch exception ",
                                e);
                    }
                    break;
                }

                /**
                 * 唤醒设备刷新
                 */
                case CMD_WAKEUP: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.ref wakeup begin");
                    // Tells the SDK the controller is active again; CMD_SLEEP sends true instead.
                    mSDK.NotifyDmcSleep(false);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.ref wakeup done");
                    break;
                }

                /**
                 * 设备刷新休眠
                 */
                case CMD_SLEEP: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.ref sleep begin");
                    mSDK.NotifyDmcSleep(true);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.ref sleep done");
                    break;
                }

                /**
                 * 获取当前视频播放时间点
                 */
                case CMD_GET_POSITION: {
                    if (!(msg.obj instanceof ParamGetPosition)) {
                        break;
                    }

                    final ParamGetPosition param = (ParamGetPosition) msg.obj;

                    // Position is valid only when greater than 0. A parse failure, a false result
                    // or a time of 0 reports failure with position 0 or -1.
                    boolean result = false;
                    int timestamp = 0;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.getposition begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("getposition")
                                .key("version").value("reserved").endObject();
                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        timestamp = parseTimestampFromResponse(response);
                        result = timestamp > 0;
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.getposition done, send:"
                                    + cmdJson.toString() + ", receive: " + response);
                    } catch (Exception e) {
                        result = false;
                        DlnaLog.logException(TAG, "handleMessage # sdk.getposition ... catch exception ", e);
                    } finally {
                        // The finally block answers the caller even when building or sending
                        // threw.
                        if (param.callbackHost != null && mMainHandler != null) {
                            final boolean finalOk = result;
                            final int finalPosition = timestamp;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG,
                                            "handleMessage # sdk.getposition callbackHost");
                                    try {
                                        param.callbackHost.onQimoResult(new QimoActionPositionResult(
                                                finalOk, finalPosition));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.getposition callbackHost, exception: ",
                                                e);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                /**
                 * 精确快进和快退
                 */
                case CMD_SEEK_ACCURATE: {
                    if (!(msg.obj instanceof ParamSeekAccurate)) {
                        break;
                    }

                    final ParamSeekAccurate param = (ParamSeekAccurate) msg.obj;

                    boolean result = false;
                    int position = 0;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.seek_accurate begin");
                        JSONObject content = new JSONObject();
                        content.put("time_stamp", String.valueOf(param.timestamp));

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("seek").key("version").value("reserved");
                        cmdJson.key("value").value(content).endObject();

                        response = mSDK.sendMessage(cmdJson.toString(), true);

                        position = parseTimestampFromResponse(response);
                        // Unlike getposition, a reply with time_stamp 0 counts as success; only
                        // the -1 from parseTimestampFromResponse fails.
                        result = position >= 0;

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.seek_accurate done, send:"
                                + cmdJson.toString() + ", receive: " + response);
                    } catch (Exception e) {
                        result = false;
                        DlnaLog.logException(TAG, "handleMessage # sdk.seek_accurate ... catch exception ",
                                e);
                    } finally {
                        if (param.callbackHost != null && mMainHandler != null) {
                            final boolean finalOk = result;
                            final int finalPosition = position;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG,
                                            "handleMessage # sdk.seek_accurate callbackHost");
                                    try {
                                        param.callbackHost.onQimoResult(new QimoActionPositionResult(
                                                finalOk, finalPosition));
                                    } catch (Exception e) {
                                        DlnaLog.logDebug(TAG,
                                                "handleMessage # sdk.seek_accurate callbackHost, exception: "
                                                        + e.toString());
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                /**
                 * 重命名设备
                 */
                case CMD_RENAME: {
                    if (!(msg.obj instanceof ParamRename)) {
                        break;
                    }

                    final ParamRename param = (ParamRename) msg.obj;

                    boolean result = false;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.rename begin");
                        JSONObject content = new JSONObject();
                        content.put("new_name", param.newName);

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("rename").key("version").value("reserved")
                                .key("value").value(content).endObject();

                        response = mSDK.sendMessage(cmdJson.toString(), true);

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.rename done, send:"
                                + cmdJson.toString() + ", receive: " + response);

                        // A null or non-JSON reply throws and reports false through the catch.
                        JSONObject json = new JSONObject(response);

                        if (json.getString("type").equals("result")) {
                            result = json.getJSONObject("value").getBoolean("result");
                        }

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.rename done, result=" + result);
                    } catch (Exception e) {
                        result = false;
                        DlnaLog.logException(TAG, "handleMessage # sdk.rename ... catch exception ", e);
                    } finally {
                        if (param.callback != null && mMainHandler != null) {
                            final boolean finalOk = result;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG, "handleMessage # sdk.rename callback, "
                                            + finalOk);
                                    try {
                                        param.callback.onQimoResult(QimoActionBaseResult
                                                .getBooleanInstance(finalOk));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.rename callback, exception: ", e);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                case CMD_SKIP_SET: {
                    if (!(msg.obj instanceof ParamSkip)) {
                        break;
                    }

                    final ParamSkip param = (ParamSkip) msg.obj;

                    boolean skip = param.skip;
                    boolean result = false;

                    try {
                        JSONObject content = new JSONObject();
                        content.put("skip_info", param.skip ? "true" : "false");

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("setskipinfo").key("version")
                                .value("reserved").key("value").value(content).endObject();

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.skip_set begin");
                        response = mSDK.sendMessage(cmdJson.toString(), true);

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.skip_set done, send:"
                                + cmdJson.toString() + ", receive: " + response);

                        JSONObject json = new JSONObject(response);

                        if (json.getString("type").equals("result")) {
                            result = json.getJSONObject("value").getBoolean("result");
                        }

                        // On failure the reported skip flag is flipped back to the value before
                        // the request. For example, asking for true and failing reports (false,
                        // false).
                        if (!result) {
                            skip = !param.skip;
                        }
                    } catch (Exception e) {
                        skip = !param.skip;
                        DlnaLog.logException(TAG, "handleMessage # sdk.skip_set catch Exception: ", e);
                    } finally {
                        if (param.callback != null && mMainHandler != null) {
                            final boolean finalOk = result;
                            final boolean finalSkip = skip;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG, "handleMessage # sdk.skip_set callback, "
                                            + finalSkip);
                                    try {
                                        param.callback.onQimoResult(new QimoActionSkipResult(finalOk,
                                                finalSkip));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.skip_set callback, exception: ",
                                                e);
                                    }
                                }
                            });
                        }
                    }

                    break;
                }

                case CMD_SKIP_GET: {
                    if (!(msg.obj instanceof IQimoResultListener)) {
                        break;
                    }

                    final IQimoResultListener callback = (IQimoResultListener) msg.obj;

                    boolean result = false;
                    boolean skip = false;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.skip_get begin");

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("getskipinfo").key("version")
                                .value("reserved").endObject();

                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        JSONObject json = new JSONObject(response);
                        // The reply's result field is the skip setting itself. result only says
                        // whether a "result" reply came back.
                        if (json.getString("type").equals("result")) {
                            skip = json.getJSONObject("value").getBoolean("result");
                            result = true;
                        } else {
                            result = false;
                            skip = false;
                        }

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.skip_get done, send:"
                                + cmdJson.toString() + ", receive: " + response);
                    } catch (Exception e) {
                        result = false;
                        DlnaLog.logException(TAG, "handleMessage # sdk.skip_get ... catch exception ", e);
                    } finally {
                        if (callback != null && mMainHandler != null) {
                            final boolean finalOk = result;
                            final boolean finalSkip = skip;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG, "handleMessage # sdk.skip_get callback");
                                    try {
                                        callback.onQimoResult(new QimoActionSkipResult(finalOk,
                                                finalSkip));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.skip_get callback, exception: ",
                                                e);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                case CMD_VIDEO_LIST: {
                    // The cast is not checked; a wrong payload throws here and is logged by
                    // handleMessage.
                    final ParamVideoList param = (ParamVideoList) msg.obj;

                    boolean result = false;

                    try {
                        JSONArray videoJsonArray = new JSONArray();

                        for (Iterator<QimoVideoListItem> iter = param.l.iterator(); iter
                                .hasNext(); ) {
                            QimoVideoListItem videoItem = iter.next();

                            JSONObject contentItem = new JSONObject();
                            contentItem.put("aid", videoItem.aid);
                            contentItem.put("tvid", videoItem.tvid);
                            contentItem.put("history", videoItem.histroy);
                            contentItem.put("title", videoItem.title);
                            contentItem.put("collection_id", videoItem.collection_id);
                            contentItem.put("channel_id", videoItem.channel_id);
                            contentItem.put("program_id", videoItem.program_id);
                            contentItem.put("boss", videoItem.boss);
                            contentItem.put("open_for_oversea", videoItem.passCopyright);

                            videoJsonArray.put(contentItem);
                        }

                        JSONObject content = new JSONObject();
                        // The whole list is sent as one complete playlist; an empty reply counts
                        // as failure.
                        content.put("playlist_complete", "true");
                        content.put("playlist", videoJsonArray);

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("playlist").key("version")
                                .value("reserved");
                        cmdJson.key("value").value(content).endObject();
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.video_list, send:"
                                + cmdJson.toString());
                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.video_list, receive: "
                                + response);

                        if (!TextUtils.isEmpty(response)) {
                            JSONObject json = new JSONObject(response);

                            if (json.getString("type").equals("result")) {
                                result = json.getJSONObject("value").getBoolean("result");
                            }
                        } else {
                            DlnaLog.logError(TAG,
                                    "handleMessage # sdk.video_list ... response is null ");
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.video_list ... catch exception ", e);
                    } finally {
                        if (param != null && param.callbackHost != null && mMainHandler != null) {
                            final boolean finalOk = result;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG,
                                            "handleMessage # sdk.video_list callback");
                                    try {
                                        param.callbackHost.onQimoResult(QimoActionBaseResult
                                                .getBooleanInstance(finalOk));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.video_list callback, exception: ",
                                                e);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                case CMD_CHANGE_RES: {
                    if (!(msg.obj instanceof ParamChangeResolution)) {
                        break;
                    }

                    final ParamChangeResolution param = (ParamChangeResolution) msg.obj;

                    boolean result = false;

                    try {
                        JSONObject content = new JSONObject();
                        // The resolution is sent as given, without checking it against the video's
                        // list.
                        content.put("res", param.resolution);

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("changeres").key("version")
                                .value("reserved").key("value").value(content).endObject();

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.change_res begin");
                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.change_res done, send:"
                                + cmdJson.toString() + ", receive: " + response);

                        JSONObject json = new JSONObject(response);

                        if (json.getString("type").equals("result")) {
                            result = json.getJSONObject("value").getBoolean("result");
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.change_res, catch Exception: ", e);
                    } finally {
                        if (param.callback != null && mMainHandler != null) {
                            final boolean finalOk = result;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG,
                                            "handleMessage # sdk.change_res callbackHost");
                                    try {
                                        param.callback.onQimoResult(QimoActionBaseResult
                                                .getBooleanInstance(finalOk));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.change_res callbackHost, exception: ",
                                                e);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                case CMD_SET_VOLUME: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume) msg.obj;

                    boolean result = false;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_volume begin");
                        JSONObject content = new JSONObject();
                        content.put("volume", String.valueOf(param.volume));

                        JSONStringer cmdJson = new JSONStringer();
                        // Volume is sent as a string inside value.
                        cmdJson.object().key("type").value("setvolume").key("control").value("unknown")
                        .key("version").value("reserved").key("value").value(content).endObject();
                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_volume done, send: "
                                + cmdJson.toString() + ", receive:" + response);
                        JSONObject json = new JSONObject(response);
                        if (json.getString("type").equals("result")) {
                            result = json.getJSONObject("value").getBoolean("result");
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.set_volume ... catch exception ", e);
                    } finally {
                        if (param.callbackHost != null && mMainHandler != null) {
                            final boolean finalOk = result;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG,
                                            "handleMessage # sdk.set_volume callbackHost");
                                    try {
                                        param.callbackHost.onQimoResult(QimoActionBaseResult
                                                .getBooleanInstance(finalOk));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.set_volume callbackHost, exception: ",
                                                e);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                case CMD_STOP_PLAYING_NEWTV: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.stopPlayingForNewTV begin");
                        JSONObject musicInfo = new JSONObject();
                        // id "4000" with action "back" is the stop request for this device kind.
                        musicInfo.put("id", "4000");
                        musicInfo.put("action", "back");

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("sync").key("control").value("action")
                                .key("version").value("1.1").key("value").value(musicInfo).endObject();

                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.stopPlayingForNewTV done, send: "
                                + cmdJson.toString() + ", receive:" + response);

                        // Only a reply that parses as a success resets the session and video; any
                        // other reply leaves them.
                        if (!TextUtils.isEmpty(response)) {
                            JsonResponseParser parser = new JsonResponseParser(response);
                            if (parser.isSuccess()) {
                                clearSession();
                                resetCurVideo();
                                sendUpdateVideo();
                            }
                        } else {
                            DlnaLog.logError(TAG,
                                    "handleMessage # sdk.stopPlayingForNewTV ... catch EXCEPTION response is null");
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG,
                                "handleMessage # sdk.stopPlayingForNewTV ... catch EXCEPTION ",
                                e);
                    }

                    break;
                }

                // 手机同步
                case CMD_PHONE_SYNC: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.phoneSync begin");
                        JSONObject musicInfo = new JSONObject();
                        musicInfo.put("id", "1000");

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("sync").key("control")
                                .value("phone_sync").key("version").value("reserved").key("value")
                                .value(musicInfo).endObject();

                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.phoneSync done, send: "
                                + cmdJson.toString() + ", receive:" + response);

                        // The phone_sync reply has the notification format, so parseNotify updates
                        // mCurrVideo and a broadcast follows.
                        boolean flag = parseNotify(response);
                        if (flag) {
                            sendUpdateVideo();
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG,
                                "handleMessage # sdk.phoneSync ... catch EXCEPTION ",
                                e);
                    }
                    break;
                }
                // 推送本地视频
                case CMD_PUSH_LOCAL: {
                    cmdPushLogic(true, "pushLocal", msg);
                    break;
                }

                // 查询离线缓存
                case CMD_QUERY_OFFLINE: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.queryOffline begin");
                    if (!(msg.obj instanceof IQimoResultListener)) {
                        break;
                    }
                    final IQimoResultListener callback = (IQimoResultListener) msg.obj;

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "getcachestate");
                        jsonObject.put("version", "reserved");
                        jsonObject.put("control", "unknown");

                        // Any failure here, including a missing or malformed reply, reports FAIL
                        // to the callback.
                        String result = mSDK.sendMessage(jsonObject.toString(), true);
                        DlnaLog.logDebug(TAG, "offline query tv result:" + result);
                        // A null reply or one without value throws and reports FAIL.
                        JSONObject value = new JSONObject(result).optJSONObject("value");
                        QimoGeneralData data = new QimoGeneralData(new String[] {"result", "cache_state",
                                "cache_remain", "cache_length", "total_length", "session", "key"}).parseData(value.toString());
                        final boolean isResult = data.getBool("result", false);
                        final int cacheState = data.getInt("cache_state", -1);
                        final int cacheRemain = data.getInt("cache_remain", 0);
                        final long cacheLength = data.getLong("cache_length", 0);
                        final long totalLength = data.getLong("total_length", 0);
                        int cachePercent = 0;
                        // The percent is computed only while 0 < cached < total; otherwise it is
                        // 0. For example, 300 of 1200 gives 25, and a finished cache (1200 of
                        // 1200) gives 0.
                        if (totalLength > 0 && cacheLength > 0 && totalLength > cacheLength) {
                            cachePercent = (int) (cacheLength * 1.0f / totalLength * 100);
                        }
                        final int finalCachePercent = cachePercent;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onQimoResult(new QimoActionOfflineQueryResult(isResult, cacheState,
                                        cacheRemain, finalCachePercent));
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onQimoResult(QimoActionBaseResult.FAIL);
                            }
                        });
                    }

                    break;
                }

                case CMD_START_EARPHONE:{
                    try {
                        // Codes 33 and 34 only log; 31 turns earphone mode on (the volume keys then
                        // move the phone's volume) and tells the player side the earphone is on.
                        DlnaLog.logDebug(TAG, "handleMessage # earphone start begin");
                        isEarphoneOn = true;
                        mIsInitEarphoneTransfer = true;
                        mEarphoneStartTime = System.currentTimeMillis();
                        QimoEventSender.sendEarphoneStateEvent(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case CMD_STOP_EARPHONE: {
                    final IQimoResultListener listener = (IQimoResultListener) msg.obj;
                    boolean result = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # earphone stop begin");
                        // The earphone flags are cleared only on a successful stop. The listener is
                        // still answered with the outcome either way.
                        result = sendMsgStopEar();
                        if (result) {
                            DlnaLog.logDebug(TAG, "Earphone # stop success");
                            isEarphoneOn = false;
                            mIsInitEarphoneTransfer = false;
                            QimoEventSender.sendEarphoneStateEvent(false);
                        }
                    } catch (Exception e) {
                        result = false;
                        e.printStackTrace();
                    } finally {
                        if (mMainHandler != null) {
                            final boolean finalResult = result;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onQimoResult(QimoActionBaseResult.getBooleanInstance(finalResult));
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                case CMD_REQUESR_AUDIO_EARPHONE:{
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # earphone request audio focus begin");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case CMD_SYNC_EARPHONE:{
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # earphone notifyForceSync begin");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case CMD_CHANGE_PLAY_SPEED: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume)msg.obj;
                    boolean bResult = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_playSpeed begin");
                        JSONObject content = new JSONObject();
                        // The speed is sent in units of one, converted from hundredths.
                        content.put("speed", getFloatSpeedString(param.volume));

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("setspeed").key("control").value("unknown")
                                .key("version").value("reserved").key("value").value(content).endObject();

                        response = mSDK.sendMessage(cmdJson.toString(), true);

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_playSpeed done, send: "
                                + cmdJson.toString() + ", receive:" + response);
                        JSONObject json = new JSONObject(response);
                        if (json.getString("type").equals("result")) {
                            bResult = json.getJSONObject("value").getBoolean("result");
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.set_playSpeed ... catch exception ", e);
                    } finally {
                        if (param.callbackHost != null && mMainHandler != null) {
                            final boolean finalOk = bResult;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG,
                                            "handleMessage # sdk.set_playSpeed callbackHost");
                                    try {
                                        param.callbackHost.onQimoResult(QimoActionBaseResult
                                                .getBooleanInstance(finalOk));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.set_playSpeed callbackHost, exception: ",
                                                e);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                case CMD_DANMAKU_SETTING: {
                    if (!(msg.obj instanceof ParamSkip)) {
                        break;
                    }

                    final ParamSkip param = (ParamSkip)msg.obj;
                    boolean bResult = false;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_danmaku begin");
                        JSONObject content = new JSONObject();
                        content.put("danmaku", String.valueOf(param.skip));

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("setdanmaku").key("control").value("unknown")
                                .key("version").value("reserved").key("value").value(content).endObject();

                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_danmaku done, send: "
                                + cmdJson.toString() + ", receive:" + response);
                        JSONObject json = new JSONObject(response);
                        if (json.getString("type").equals("result")) {
                            bResult = json.getJSONObject("value").getBoolean("result");
                        }

                    } catch(Exception e) {
                       bResult = false;
                       e.printStackTrace();
                    } finally {
                        if (mMainHandler != null) {
                            final boolean finalResult = bResult;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (param.callback != null) {
                                        // The result is built with the requested danmaku flag
                                        // first and the outcome second.
                                        QimoActionSkipResult result = new QimoActionSkipResult(param.skip, finalResult);
                                        param.callback.onQimoResult(result);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                case CMD_CHANGE_AUDIO_TRACK: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume)msg.obj;
                    boolean bResult = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_audioTrack begin");
                        JSONObject content = new JSONObject();
                        // The audio track number travels in ParamSetVolume's volume field.
                        content.put("audiotrack", String.valueOf(param.volume));

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("setaudiotrack").key("control").value("unknown")
                                .key("version").value("reserved").key("value").value(content).endObject();
                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_audioTrack done, send: "
                                    + cmdJson.toString() + ", receive:" + response);

                        JSONObject json = new JSONObject(response);
                        if (json.getString("type").equals("result")) {
                            bResult = json.getJSONObject("value").getBoolean("result");
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.set_audioTrack ... catch exception ", e);
                    } finally {
                        if (param.callbackHost != null && mMainHandler != null) {
                            final boolean finalOk = bResult;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG, "handleMessage # sdk.set_audioTrack callbackHost");
                                    try {
                                        param.callbackHost.onQimoResult(QimoActionBaseResult
                                                .getBooleanInstance(finalOk));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.set_audioTrack callbackHost, exception: ",
                                                e);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                case CMD_SEEKING_BACKWARD: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking backward begin");
                    // Seeking commands send a single key byte with no JSON and no reply.
                    mSDK.sendMessage(DMC_CMD_SEEKING_BACKWARD);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking backward done");

                    break;
                }
                case CMD_SEEKING_FORWARD: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking forward begin");
                    mSDK.sendMessage(DMC_CMD_SEEKING_FORWARD);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking forward done");

                    break;
                }
                case CMD_SEEKING_FINISH: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking finish begin");
                    mSDK.sendMessage(DMC_CMD_SEEKING_FINISH);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking finish done");

                    break;
                }
                case CMD_SYNC_SEEKING: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume) msg.obj;
                    int position = param.volume;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.sync seeking begin");
                        // Integer division turns milliseconds into whole seconds.
                        mSDK.sendMessage(DMC_CMD_SYNC_SEEKING, position / 1000);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.sync seeking done:" + position / 1000);
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.sync seeking ... catch exception ", e);
                    }

                    break;
                }

                case CMD_CHANGE_DANMAKU_CONFIG: {
                    if (!(msg.obj instanceof ParamMsg)) {
                        // A wrong payload ends the method here rather than breaking out of the
                        // switch; the effect is the same.
                        return;
                    }

                    final ParamMsg param = (ParamMsg) msg.obj;
                    boolean result = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.change danmaku setting begin");
                        JSONStringer cmdJson = new JSONStringer();
                        // The caller's value becomes the command's value object, so malformed JSON
                        // fails before anything is sent.
                        JSONObject jsonObject = new JSONObject(param.value);

                        cmdJson.object().key("type").value("changedanmakuconfig").key("control").value("unknown")
                                .key("version").value("reserved").key("value").value(jsonObject).endObject();
                        String first = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.change danmaku setting " + cmdJson.toString()
                                + ", receive:" + first);

                        JSONObject json = new JSONObject(first);
                        if (json.getString("type").equals("result")) {
                            result = json.getJSONObject("value").getBoolean("result");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Without a main handler the result is dropped.
                        if (mMainHandler == null) {
                            return;
                        }
                        final boolean finalResult = result;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (param.callback != null) {
                                    param.callback.onQimoResult(QimoActionBaseResult.getBooleanInstance(finalResult));
                                }
                            }
                        });
                    }

                    break;
                }

                case CMD_GET_DANMAKU_CONFIG: {
                    final IQimoResultListener listener = (IQimoResultListener) msg.obj;
                    boolean result = false;
                    String responseString = "";
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.get danmaku setting begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("getdanmakuconfig").key("control").value("unknown")
                                .key("version").value("reserved").endObject();
                        responseString = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.get danmaku setting done, send: "
                                + cmdJson.toString() + ", receive:" + responseString);

                        JSONObject json = new JSONObject(responseString);
                        if (json.getString("type").equals("result")) {
                            result = json.getJSONObject("value").getBoolean("result");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mMainHandler == null) {
                            return;
                        }
                        final String finalResponse = responseString;
                        final boolean finalResult = result;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the listener receives the raw reply string; anything
                                // else gives FAIL.
                                if (listener != null) {
                                    if (finalResult) {
                                        QimoActionStringResult result = new QimoActionStringResult(0, finalResponse);
                                        listener.onQimoResult(result);
                                    } else {
                                        listener.onQimoResult(QimoActionBaseResult.FAIL);
                                    }
                                }
                            }
                        });
                    }
                    break;
                }

                case CMD_SEND_DANMAKU_MSG: {
                    if (!(msg.obj instanceof ParamMsg)) {
                        break;
                    }

                    final ParamMsg param = (ParamMsg) msg.obj;
                    boolean result = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.send danmaku begin");
                        JSONStringer cmdJson = new JSONStringer();
                        // As with the danmaku config, the caller's text must be a JSON object.
                        JSONObject jsonObject = new JSONObject(param.value);

                        cmdJson.object().key("type").value("senddanmaku").key("control").value("unknown")
                                .key("version").value("reserved").key("value").value(jsonObject).endObject();
                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.send danmaku done, send: "
                                + cmdJson.toString() + ", receive:" + response);

                        JSONObject json = new JSONObject(response);
                        if (json.getString("type").equals("result")) {
                            result = json.getJSONObject("value").getBoolean("result");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mMainHandler != null) {
                            final boolean finalResult = result;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (param.callback != null) {
                                        param.callback.onQimoResult(QimoActionBaseResult.getBooleanInstance(finalResult));
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                case CMD_CHANGE_VIEW: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume)msg.obj;
                    int projectionMode = param.volume;
                    boolean bResult = false;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.change_view begin");
                        JSONObject content = new JSONObject();
                        // The view id is sent as vision_id.
                        content.put("vision_id", String.valueOf(projectionMode));

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("change_vision").key("control").value("unknown")
                                .key("version").value("reserved").key("value").value(content).endObject();
                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.change_view done, send: "
                                + cmdJson.toString() + ", receive:" + response);

                        JSONObject json = new JSONObject(response);
                        if (json.getString("type").equals("result")) {
                            bResult = json.getJSONObject("value").getBoolean("result");
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.change_view ... catch exception ", e);
                    } finally {
                        if (param.callbackHost != null && mMainHandler != null) {
                            final boolean finalOk = bResult;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DlnaLog.logDebug(TAG,
                                            "handleMessage # sdk.change_view callbackHost");
                                    try {
                                        param.callbackHost.onQimoResult(QimoActionBaseResult
                                                .getBooleanInstance(finalOk));
                                    } catch (Exception e) {
                                        DlnaLog.logException(TAG,
                                                "handleMessage # sdk.change_view callbackHost, exception: ",
                                                e);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                /**
                 * dlna command
                 */
                default:
                    try {
                        // Codes not listed above, such as DlnaService's own, go to MiShareService
                        // when a smart box is connected under the Mi SDK, otherwise to
                        // DlnaService.
                        if (mIsMiSdkInit
                                && DeviceUtils.isSmartBox(getConnectedDevice())) {
                            miShareProcess(msg);
                        } else {
                            dlnaProcess(msg);
                        }
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # dlnaProcess " + msg
                                + ", catch EXCEPTION: ", e);
                    }

                    break;
            }
        }

        // 3 right: x > 0,  y ~ 0
        // 2 left:
        // 1 up:
        // 0 down:
        private byte getDirection(float x, float y) {
            // Compares squared components so that the sign does not matter. For example, x=3, y=-4
            // gives 9 < 16, vertical, and y is not positive, so 0.
            byte direction;
            if (x * x > y * y) {
                if (x > 0) {
                    direction = 3;
                } else {
                    direction = 2;
                }
            } else {
                if (y > 0) {
                    direction = 1;
                } else {
                    direction = 0;
                }
            }
            return direction;
        }
    }

    /**
     * 参数
     */

    private class ParamVideoList {
        /**
         * Payload of CMD_VIDEO_LIST: the items and the host callback.
         */
        List<QimoVideoListItem> l;

        IQimoResultListener callbackHost;
    }

    private class ParamChangeResolution {
        String resolution;

        IQimoResultListener callback;
    }

    private class ParamGetPosition {
        IQimoResultListener callbackHost;
    }

    private class ParamSeekAccurate {
        int timestamp;

        IQimoResultListener callbackHost;
    }

    private class ParamRename {
        String newName;

        IQimoResultListener callback;
    }

    private class ParamSkip {
        boolean skip;

        IQimoResultListener callback;
    }

    /**
     * Reused as a generic int payload: volume, play speed, audio track, view id and sync-seeking
     * position all travel in volume.
     */
    private class ParamSetVolume {
        int volume;

        IQimoResultListener callbackHost;
    }

    private class ParamMsg {
        String value;

        IQimoResultListener callback;
    }

    private class ParamCmdScroll {
        float x;

        float y;
    }

    private class ParamCmdFling {
        float x;

        float y;
    }

    private class ParamCmdSeek {
        float value;

        boolean forward;
    }

    private class ParamCmdVolume {
        boolean up;
    }

    /**
     * All push fields copied from QimoPushData in pushv4 or pushLocalVideo. session is fixed when
     * the push is queued, not when it is sent.
     */
    private class ParamCmdPush {
        String localVideoPath;
        IQimoResultListener callbackHost = null;
        String albumId, tvId, channelId, collectionId, programId;
        String boss, ctype, key, auth;
        int passCopyright, v;
        long timestamp;
        String session, platform, ce, ve;
        long seekTime;
        int res, audioTrack;
        String title; // title of the video.
        int viewId;
        String rpage, block, rseat;
        int viewPlayModel;
        @Override
        public String toString() {
            return "albumId=" + albumId + ", tvId=" + tvId +
                    ", seekTime=" + seekTime + ", res=" + res +
                    ", title=" + title + ", collectionId=" + collectionId + ", channelId=" + channelId +
                    ", programId=" + programId + ", boss=" + boss + ", ctype=" + ctype +
                    ", key=" + key + ", auth=" + auth + ", passCopyright=" + passCopyright +
                    ", v=" + v + ", timestamp=" + timestamp + ", platform=" + platform +
                    ", audioTrack=" + audioTrack + ", viewId=" + viewId + ", viewPlayModel=" + viewPlayModel +
                    ", rpage=" + rpage + ", block=" + block + ", rseat=" + rseat + ", ce=" +
                    ce + ", ve=" + ve + ", localVideoPath=" + localVideoPath;
        }
    }

    /**
     * Reads {value:{result, session, errcode, msg}} from a receiver reply. A missing value object
     * or a parse error leaves the defaults: no result, errcode 0 and empty texts.
     */
    class JsonResponseParser {
        private static final String TAG = "Qimo.JsonResponseParser";

        private Boolean mResult = null;
        private String mSession = "";
        private Integer mErrCode = 0;
        private String mErrDesc = "";

        /**
         * Plain strings such as "fail" are not JSON, so they end up with no result. cmdPushLogic
         * then classifies them by prefix.
         */
        public JsonResponseParser(String result) {
            try {
                JSONObject json = new JSONObject(result);
                if (!json.has("value")) {
                    return;
                }
                json = json.getJSONObject("value");
                if (json.has("result")) {
                    mResult = json.getBoolean("result");
                }
                mSession = json.optString("session");
                mErrCode = json.optInt("errcode");
                mErrDesc = json.optString("msg");
            } catch (Exception e) {
                DlnaLog.logException(TAG, "exception occurs : ", e);
            } finally {
                DlnaLog.logWarning(TAG, "result=" + mResult, ", mErrCode=" + mErrCode, ", mErrDesc=", mErrDesc, ", session=", mSession, ", raw=", result);
            }
        }

        public int getErrorCode() {
            return mErrCode;
        }

        public String getErrorDesc() {
            return mErrDesc;
        }

        public boolean hasResult() {
            return mResult != null;
        }

        public boolean hasSession() {
            return !TextUtils.isEmpty(mSession);
        }

        /**
         * True only when the reply's session equals the given reference's current value.
         */
        public boolean inSession(AtomicReference<String> currentSession) {
            return mSession != null && mSession.equals(currentSession.get());
        }

        /**
         * isResultFalse and isSuccess are both false when the reply has no result field.
         */
        public boolean isResultFalse() {
            return mResult != null && !mResult;
        }

        public boolean isSuccess() {
            return mResult != null && mResult == true;
        }
    }
}
