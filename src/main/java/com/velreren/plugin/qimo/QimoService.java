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

public class QimoService extends Service {
    public static final int DEVICE_CATEGORY_ALL = 0;
    public static final int DEVICE_CATEGORY_LOCAL = 1;
    public static final int DEVICE_CATEGORY_CLOUD = 2;
    public static final int DEVICE_CATEGORY_MI_SHARE = 3;

    /**
     * Hands out the enclosing service instance. The log shows whether its worker thread is alive
     * at bind time.
     */
    public class QimoBinder extends Binder {
        public QimoService getService() {
            final QimoService service = QimoService.this;
            DlnaLog.logErrorMessage(TAG, "getService " + service.toString() + "# is mThreadRunning? " + (service.mThread != null && service.mThread.isAlive()));
            return QimoService.this;
        }
    }

    private class ParamCmdConnect {
        IQimoResultListener callbackHost;
        IQimoResultListener callbackPlugin;
        String uuid;
    }

    private class MyVideoChangedListener implements NotifyMessageListener {
        public void onReceiveMessage(String msg) {
            DlnaLog.logDebug(QimoService.TAG, "NotifyMessageListener # " + msg);
            if (QimoService.this.parseNotify(msg)) {
                QimoService.this.sendUpdateVideo();
                // mCurrVideo is dereferenced here without a null check. The web server is stopped
                // through the job manager, so the SDK call does not run on the listener's thread.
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

    private class QimoThread extends HandlerThread {
        public QimoThread(String s) {
            super(s);
        }
    }

    public static final int CAST_ICON_STATE_KEEP_CURRENT = -100;
    private static final String CONFIG_CURRENT_DEVICE = "Config_Current_Deivce";
    private static final String CONFIG_DEVICE_SEARCH = "Config_Device_Search";
    private static final String CONFIG_PLUGIN_ID = "Config_PluginId";
    private static final String CONFIG_QIMO_DEBUG = "Config_Qimo_Debug";
    private static final String CONFIG_QIMO_ON = "Config_Qimo_On";
    private static final String DEVICE_INFO = "Device_Info";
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
    public static final int STATE_STARTING = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_TRANSITION = 5;
    public static final int STATE_TRY_WATCH_FINISH = 6;
    public static final int STATE_OTHER_DEVICE_MSG = 100;
    private static final long SEND_PHONE_SYNC_INTERVAL = 1000;
    private static final int SEND_PHONE_SYNC_MAX_COUNT = 10;
    private static final Object SYNCLOCK = new Object();
    private static final String TAG = "Qimo.Service";
    private static final int DETECT_DELAYED = 60000;
    private static final int DETECT_INTERVAL = 30000;
    private static final int DETECT_TIMES = 30;
    public static final String TYPE_LIVE_VIDEO_SRC = "3";
    public static final String TYPE_OFFLINE_VIDEO_SRC = "1";
    public static final String TYPE_ONLINE_PGC_VIDEO_SRC = "0";
    private static final int LOCAL_DETECT = 1;
    private static final long CHECK_NETWORK_INTERVAL = 5000;
    private static final long LLD_JUDGE_CONDITION_1 = 10000;
    private static final long LLD_JUDGE_CONDITION_2 = 1000;
    private static final long LLD_JUDGE_CONDITION_3 = 100;
    private static final long LLD_JUDGE_CONDITION_4 = 10;
    private static final long LLD_JUDGE_CONDITION_5 = 1;
    /**
     * Equals LLD_JUDGE_CONDITION_1 + _2 + _3 (10000 + 1000 + 100 = 11100). Each condition constant
     * sits in its own decimal digit, so a sum of conditions shows which ones held.
     */
    private static final long LLD_IS_LEBO_BY_FIRST_THREE_CONDITIONS = 11100;
    private static String sJson = "jsonCmd";
    private static String sQuick = "quickCmd";
    private QimoBinder mBinder;
    private CastNotify mCastNotify;
    private int mDetectCount = 0;
    private boolean mIsShouldDetect = false;
    private int mDongleVer = 0;
    private AtomicReference<String> mPushSession;
    private long mSdkStartTime = -1;
    private long mEarphoneStartTime;
    private boolean mIsInitEarphoneTransfer = false;
    private QimoThread mQuickCmdThread;
    private QimoHandler mQuickCmdHandler;
    private final YunosUploader mYunosUploader = new YunosUploader();
    private final Timer mDaemonTimer = new Timer(true);
    private final CastDataCenter mDataCenter = CastDataCenter.getInstance();
    private final CastIconProcessor mCastIconProcessor = CastIconProcessor.getInstance();
    DlnaService mDlna;
    MiShareService mMiShareService;
    private QimoThread mThread;
    private MediaControlPoint mSDK;
    private QimoHandler mHandler;
    private Handler mMainHandler;
    private Handler mWorkHandler;
    private HandlerThread mWorkHandlerThread;
    private MyDeviceChangedListener mDeviceChangedListener;
    private MyVideoChangedListener mVideoChangedListener;
    private MySearchDeviceFailedListener mSearchDeviceFailedListener;
    private MyNetworkStatusListener mNetworkStatusListener;
    private String mWlanMacAddress = "";
    private boolean mIsQimoCastIconCheck = false;
    private CountDownTimerHelper mQimoSendPhoneSyncTask;
    private boolean mIsSendPhoneSyncTaskRunning = false;
    private boolean mIsMiSdkInit = false;
    private boolean mIsEnterPlayerPage = false;
    private boolean mIsFindMiShareLocalDevice = false;
    /**
     * Resets the shared current video and push source whenever the caller package changes, so
     * state from the previous caller is not reused.
     */
    private final ICallerPackageNameChangedListener mCallerPackageNameChangedListener = new ICallerPackageNameChangedListener() {
        public void onCallerPackageNameChanged(String str, String str2) {
            DlnaLog.logDebug(QimoService.TAG, "onCallerPackageNameChanged # old:", str, ",new:", str2, ",resetCurVideo!");
            QimoService.mCurrVideo.init();
            QimoPingbackManager.setPushSource(null);
        }
    };
    private final Hashtable<String, QimoDevicesDescInPlugin> mDeviceDescTable = new Hashtable();
    private final Hashtable<QimoDevicesDescInPlugin, Long> mDevicesFoundTime = new Hashtable<>();
    /**
     * Static, so it is shared by every instance of the service. getCurVideoCType guards against
     * null.
     */
    private static QimoVideoDesc mCurrVideo = null;
    private boolean isEarphoneOn = false;
    /**
     * Volatile because connect4Host and connect4Plugin read it on caller threads while network
     * callbacks toggle it.
     */
    private volatile boolean mEnabled = false;
    private String mCurrentDeviceUUID = null;
    private int mCurrentDeviceType = -1;
    /**
     * An OFF status disables the service. Every other status, including a switch between networks,
     * calls enable() again.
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

        // The boolean overload does nothing; only the NetworkStatus variant acts.
        public void onNetworkChange(boolean connected) {
        }
    };
    private static AtomicBoolean mIsServiceLiving = new AtomicBoolean(false);
    private HashSet<Integer> mRef = new HashSet();

    /**
     * Only NETWORK_STATUS.OK counts as good, and every other status is broadcast as bad.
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
     * Returns null for a null device or when type 8 has no icon resource name. The manufacturer,
     * model, UPC, cloud type and mDeviceType fields are fixed values, not read from the device.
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
            // connected is true only when both UUIDs are non-null and equal. A null UUID on either
            // side means not connected.
            boolean z = desc.uuid == null || this.mCurrentDeviceUUID == null || !this.mCurrentDeviceUUID.equals(desc.uuid) ? false : true;
            desc.connected = z;
            desc.type = 8;
            desc.devIconResName = resName;
            desc.manufacturer = "LEBO";
            desc.modelname = "LeboCloud";
            desc.setUpc("UNKNOW");
            desc.setCloudType("LEBO");
            // Only an online status of 1 marks the cloud device as online.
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
     * Falls back to "0" when no video is current.
     */
    public static String getCurVideoCType() {
        if (mCurrVideo != null) {
            return String.valueOf(mCurrVideo.ctype);
        }
        return "0";
    }

    /**
     * Builds a plugin-side descriptor from a UPnP device. Returns null when the type is -1, the
     * icon id is 0, or no icon resource name exists. The device itself must be non-null because it
     * is dereferenced at once.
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
                    // Same rule as for cloud devices: connected only when both UUIDs are non-null
                    // and equal.
                    boolean z = qimoDevice.uuid == null || this.mCurrentDeviceUUID == null || !this.mCurrentDeviceUUID.equals(qimoDevice.uuid) ? false : true;
                    qimoDevice.connected = z;
                    qimoDevice.type = type;
                    qimoDevice.devIconResName = resName;
                    // Dongles and DLNA devices get an empty popIcon. Others take the device icon
                    // URL, and the literal string "null" is turned into a real null below.
                    qimoDevice.popIcon = (isDongle(type) || isDLNADevice(type)) ? "" : device.getIconUrl();
                    if ("null".equals(qimoDevice.popIcon)) {
                        qimoDevice.popIcon = null;
                    }
                    qimoDevice.manufacturer = device.getManufacture();
                    qimoDevice.ipAddr = device.getIpAddress();
                    qimoDevice.featureBits = device.getLanderelFeatureBitmap();
                    qimoDevice.setMarketChannelBitmap(device.getLanderelMarketChannelBitmap());
                    qimoDevice.modelname = device.getModelName();
                    // The real UPC is kept only for manufacturers that Util.isXiaoMiDmrDevice
                    // accepts. All others get "UNKNOW".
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
                    // A failure while judging LLD does not drop the device. It is still returned,
                    // with mIsLld set to false.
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
     * Runs the host callback on the main handler, so the result reaches the listener later and on
     * the main thread. Nothing is posted if either the callback or mMainHandler is null. The
     * connected device type and the current ctype are read when the runnable runs, not when it is
     * posted. A listener exception is caught and logged, so it cannot escape into the main looper.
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
     * Sends a cast-icon event in two cases: the one-shot mIsQimoCastIconCheck flag is set, or
     * there is a previous video, the new video is not in its init state, and the state or name
     * differs. The flag is cleared on every call, whether or not an event was sent.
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
        this.mIsQimoCastIconCheck = false;
    }

    /**
     * Both tables are cleared under the shared static SYNCLOCK so they stay consistent with each
     * other. s is used only in the log line.
     */
    private void clearDeviceTable(String s) {
        synchronized (SYNCLOCK) {
            DlnaLog.logDebug(TAG, "clearDeviceTable # from " + s);
            this.mDeviceDescTable.clear();
            this.mDevicesFoundTime.clear();
        }
    }

    private void clearSession() {
        DlnaLog.logDebug(TAG, "clearSession #");
        this.mPushSession.set(null);
    }

    /**
     * When enabled, queues message 4 with the host callback, and the result arrives later through
     * the handler. When disabled, FAIL is delivered at once on the caller's thread and false is
     * returned.
     */
    private boolean connect4Host(String uuid, IQimoResultListener callback) {
        if (mEnabled) {
            DlnaLog.logDebug(TAG, "connect4Host # uuid " + uuid + ", callback=" + callback);
            ParamCmdConnect param = new ParamCmdConnect();
            param.uuid = uuid;
            param.callbackHost = callback;
            param.callbackPlugin = null;
            this.mHandler.sendMessage(Message.obtain(this.mHandler, 4, param));
            return true;
        }
        DlnaLog.logWarning(TAG, "connect4Host # mEnabled? " + mEnabled + "uuid:" + uuid);
        if (callback != null) {
            callback.onQimoResult(QimoActionBaseResult.FAIL);
        }
        return false;
    }

    /**
     * Same queueing as connect4Host but with the plugin callback. When disabled, no callback is
     * invoked, and only false is returned.
     */
    private boolean connect4Plugin(String uuid, IQimoResultListener callback) {
        if (mEnabled) {
            DlnaLog.logDebug(TAG, "connect4Plugin # uuid " + uuid);
            ParamCmdConnect param = new ParamCmdConnect();
            param.uuid = uuid;
            param.callbackPlugin = callback;
            param.callbackHost = null;
            this.mHandler.sendMessage(Message.obtain(this.mHandler, 4, param));
            return true;
        }
        DlnaLog.logWarning(TAG, "connect4Plugin # mEnabled " + mEnabled);
        return false;
    }

    /**
     * Forwards only when the DLNA service exists and a device is connected. A false return means
     * the message was not handled here.
     */
    private boolean dlnaProcess(Message msg) {
        if (this.mDlna == null || !hasConnectedDevice()) {
            return false;
        }
        return this.mDlna.handleMessage(msg);
    }

    private void dlnaSetCurrentDevice(Device device) {
        if (this.mDlna != null) {
            this.mDlna.setCurrentDlnaDevice(device);
        }
    }

    /**
     * Returns null when the SDK or its current control device is absent.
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
     * Reads "ConfigMisc" with the same key text as CONFIG_QIMO_DEBUG and a default of false. A
     * null context yields false.
     */
    public static boolean getDebugConfig(Context context) {
        boolean on = false;
        if (context == null) {
            return false;
        }
        on = context.getSharedPreferences("ConfigMisc", 0).getBoolean("Config_Qimo_Debug", on);
        System.out.println("Qimo.ServiceQimoConfig/getDebugConfig # on=" + on);
        return on;
    }

    /**
     * Checks run in order: dongle, then TV, then box, DLNA or MiShare local. A type matching none
     * gives 0, which makes QimoDevicesDescter drop the device. Keep this in step with
     * getDeviceIconResName.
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
     * Mirrors getDeviceIcon's order and returns null for unmatched types. Descriptor builders skip
     * devices when the result is empty.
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
     * Returns every entry stored in the "Device_Info" preferences, the same name as DEVICE_INFO.
     */
    private Map<String, ?> getDeviceInfo() {
        SharedPreferences perf = getSharedPreferences("Device_Info", 0);
        return perf != null ? perf.getAll() : null;
    }
}
