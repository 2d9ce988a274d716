package com.velreren.plugin.qimo;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import cast.util.DeviceUtils;
import app.cast.CastDataCenter;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import com.iqiyi.android.dlna.sdk.controlpoint.DeviceType;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.iqiyi.android.dlna.sdk.controlpoint.NotifyMessageListener;
import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.baselib.net.NetworkChangeReceiver;
import com.velreren.baselib.net.NetworkStatus;
import com.velreren.plugin.qimo.misdk.CastNotify;
import com.velreren.plugin.qimo.misdk.MiShareService;
import com.xiaomi.misdk.MiCast;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.NETWORK_STATUS;
import org.cybergarage.upnp.NetworkStatusListener;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.android.plugin.api.ContextUtils;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.context.QyContext;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.provider.QyContextProvider;

public class QimoService extends Service {
    private static String sJson = "jsonCmd";
    private static String sQuick = "quickCmd";

    private static AtomicBoolean mIsServiceLiving = new AtomicBoolean(false);
    private AtomicReference<String> mPushSession;

    private QimoBinder mBinder;
    private MySearchDeviceFailedListener mSearchDeviceFailedListener;
    private MyDeviceChangedListener mDeviceChangedListener;
    private MyNetworkStatusListener mNetworkStatusListener;
    private MyVideoChangedListener mVideoChangedListener;

    private QimoThread mThread;
    private QimoThread mQuickCmdThread;

    private QimoHandler mHandler;
    private QimoHandler mQuickCmdHandler;

    private Handler mMainHandler;
    private HandlerThread mWorkHandlerThread;
    private Handler mWorkHandler;

    private int mDetectCount = 0;
    private boolean mIsShouldDetect = false;


    private static QimoVideoDesc mCurrVideo = null;
    DlnaService mDlna;

    MiShareService mMiShareService;

    private final YunosUploader mYunosUploader = new YunosUploader();

    private final Timer mDaemonTimer = new Timer(true);
    private final CastDataCenter mDataCenter = CastDataCenter.getInstance();
    private String mWlanMacAddress = "";
    private boolean mIsMiSdkInit = false;
    private boolean mIsEnterPlayerPage = false;
    /*
     * whether service was enabled
     */
    private volatile boolean mEnabled = false;
    private MediaControlPoint mSDK;
    private String mCurrentDeviceUUID = null;
    private int mCurrentDeviceType = -1;

    private CastNotify mCastNotify;


    public class QimoBinder extends Binder {
        /**
         * Every call returns this same service instance.
         */
        public QimoService getService() {
            DlnaLog.logErrorMessage("Qimo.Service", "getService ", QimoService.this.toString(), "# is mThreadRunning? ",
                String.valueOf(mThread != null && mThread.isAlive()));
            return QimoService.this;
        }
    }

    class MyNetworkStatusListener implements NetworkStatusListener {
        @Override
        public void OnNetworkStatusChanged(NETWORK_STATUS status) {
            boolean good;
            // Only NETWORK_STATUS.OK counts as a good network. Every other status is broadcast as
            // bad.
            if (status == NETWORK_STATUS.OK) {
                good = true;
            } else {
                good = false;
            }
            DlnaLog.logError("Qimo.Service", "NetworkStatusListener # OnNetworkStatusChanged, good ? ", String.valueOf(good), "/", status);
            sendBroadcastNetworkStatus(good);
        }

        @Override
        public void OnResponseTimeGot(long time) {
            DlnaLog.logDebug("Qimo.Service", "NetworkStatusListener # OnResponseTimeGot, ", String.valueOf(time));
        }
    }

    private class MyVideoChangedListener implements NotifyMessageListener {
        @Override
        public void onReceiveMessage(String message) {
            DlnaLog.logDebug("Qimo.Service", "NotifyMessageListener # ", message);
            boolean isValid = parseNotify(message);
            if (isValid) {
                sendUpdateVideo();
                // After a valid notify, the web server is stopped unless the video reports
                // offlineState 1. The stop runs as a job rather than on the listener's thread.
                if (mCurrVideo.offlineState != 1 &&
                    mSDK.isQimoWebServerOpen()) {
                    JobManagerUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mSDK.StopQimoWebServer();
                        }
                    }, "StopQimoWebServer");
                }
            }
        }
    }

    private class QimoThread extends HandlerThread {
        public QimoThread(String name) {
            super(name);
        }
    }

    private class ParamGetPosition {
        IQimoResultListener callbackHost;
    }

    public boolean getIsLld(Device device) {
        if (device == null) {
            DlnaLog.logErrorMessage("Qimo.Service", " getIsLld device is null");
            return false;
        }
        String manufacturer = device.getManufacturer();
        String friendlyName = device.getFriendlyName();
        // The white list is checked first, so a white-listed device is never reported as lld by
        // any of the black-list checks that follow.
        if (DlnaUtils.isInWhiteList(device)) {
            DlnaLog.logErrorMessage("Qimo.Service", " getIsLld isInWhiteList ma is ", manufacturer, " na is ", friendlyName);
            return false;
        }
        if (DlnaUtils.isInBlackList(device)) {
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
        Device device = find(mCurrentDeviceUUID);
        if (device == null) {
            if (mIsMiSdkInit) {
                CastNotify castNotify = mCastNotify;
                if (castNotify != null) {
                    Hashtable<String, QimoDevicesDescInPlugin> miSdkDeviceList = castNotify.getMiSdkDeviceList();
                    // A mishare device is known only by the mi SDK list and is not found by uuid.
                    // In that case the local mishare device's uuid is looked up instead.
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
                // This fallback keeps the same four-field shape, with 9 as the first field, so
                // consumers can still split it.
                return "9_00000_00_00";
            }
        }
        // Each key check below owns one decimal digit of keyFlags, so the checks can run in any
        // order. %05d keeps the leading zeros, so 101 is written as "00101".
        long keyFlags = 0L;
        if (device.hasUidKey()) {
            keyFlags = 10000L;
        }
        if (device.hasURLBaseKey()) {
            keyFlags += 1000L;
        }
        if (device.hasLeboDeviceInfoKey()) {
            keyFlags += 100L;
        }
        String manufacturer = device.getManufacturer();
        String friendlyName = device.getFriendlyName();
        // This needs the two characters side by side, while isLldNa also accepts text between
        // them.
        if (!TextUtils.isEmpty(friendlyName) && friendlyName.contains("\u4e50\u64ad")) {
            keyFlags += 10L;
        }
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("LEBO")) {
            keyFlags += 1L;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("_");
        if (isLldNa(friendlyName)) {
            buffer.append("1");
        } else {
            buffer.append("0");
        }
        // This is an exact, case-sensitive match on the whole manufacturer string.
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
        if (isLld) {
            // The result has the form lld_flags_na ma_count_nls. For example, a device with a uid
            // key and a lebo device info key gives flags 10000 + 100 = 10100. If its name also
            // matches isLldNa, its manufacturer is not "Dlna", it reports 7 rendering control
            // actions and it has an nls key, the result is "1_10100_10_7_1".
            return "1_" + String.format("%05d", Long.valueOf(keyFlags)) + buffer;
        }
        return "0_" + String.format("%05d", Long.valueOf(keyFlags)) + buffer;
    }

    public int getMiShareDeviceIconState() {
        // Without a mishare service the icon is hidden, which is state 0.
        if (mMiShareService == null) {
            DlnaLog.logDebug("Qimo.Service", " getMiShareDeviceIconState # mMiShareService is null, CastIcon should not show");
            return 0;
        }
        if (isVideoInit(mCurrVideo)) {
            mCastNotify.setIsCastIconCheck(true);
            if (TextUtils.isEmpty(mDataCenter.getCallerPackage())) {
                // When no plugin id is saved, "player" is used as the caller package.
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
            // -100 tells the caller to keep the current icon. The state query's result is ignored
            // here.
            return -100;
        }
        int iconState = getQimoCastIconStateByVideo(mCurrVideo);
        DlnaLog.logDebug("Qimo.Service", " getMiShareDeviceIconState # CastIcon state: ", String.valueOf(iconState));
        return iconState;
    }

    public String getPluginIdConfig() {
        // This returns null when no plugin id has been saved.
        String pluginId = getSharedPreferences("PluginId", 0).getString("Config_PluginId", null);
        DlnaLog.logDebug("Qimo.Service", "QimoConfig/getPluginIdConfig # pluginid = " + pluginId);
        return pluginId;
    }

    public void getPosition_V2(IQimoResultListener callbackHost) {
        if (mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "getPosition #");
            ParamGetPosition position = new ParamGetPosition();
            position.callbackHost = callbackHost;
            Message message = Message.obtain(mHandler, 19, position);
            // Only the newest position request stays queued. An older pending request is dropped
            // and its listener is never called.
            mHandler.removeMessages(19);
            mHandler.sendMessage(message);
        } else {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + mEnabled);
        }
    }

    /**
     * Mapping: an uninitialised video gives 0, states 1 and 2 give 1, state 6 gives 2, states 3, 4
     * and 100 give 0, and any other state gives -100.
     */
    public int getQimoCastIconStateByVideo(QimoVideoDesc desc) {
        if (isVideoInit(desc)) {
            DlnaLog.logWarning("Qimo.Service", " getQimoCastIconStateByVideo # video is invalid");
            return 0;
        }
        int state = desc.state;
        int iconState;
        if (state != 1 && state != 2) {
            if (state != 3 && state != 4) {
                if (state == 6) {
                    iconState = 2;
                } else if (state != 100) {
                    iconState = -100;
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

    public String getQimoDeviceConfig() {
        String config = DlnaUtils.getQimoDeviceConfig();
        DlnaLog.logDebug("Qimo.Service", "QimoConfig/getQimoDeviceConfig # " + config);
        return config;
    }

    public String getVideoOfDevicesJsonSerialized() {
        DlnaLog.logDebug("Qimo.Service", "getVideoOfDevicesJsonSerialized # " + mCurrVideo.toJsonString());
        // Empty ids are filled from the saved preferences only for DLNA devices. The loaded ids
        // are written into the shared static video, so later callers see them too.
        if (TextUtils.isEmpty(mCurrVideo.albumId) && TextUtils.isEmpty(mCurrVideo.tvId)
                && isDLNADevice(mCurrentDeviceType)) {
            SharedPreferences sharedPreferences = getSharedPreferences("DlnaVideoInfo", 0);
            mCurrVideo.albumId = sharedPreferences.getString("aid", "");
            mCurrVideo.tvId = sharedPreferences.getString("tid", "");
            DlnaLog.logDebug("Qimo.Service", "getVideoOfDevicesJsonSerialized # load CurVideo,aid:", mCurrVideo.albumId,
                ",tid:", mCurrVideo.tvId);
        }
        return mCurrVideo.toJsonString();
    }

    public float getYunosApkUploadPercent() {
        return mYunosUploader.getUploadApkPercent();
    }

    public void goBack() {
        if (hasConnectedDevice()) {
            DlnaLog.logDebug("Qimo.Service", "goBack # ");
            // Message 8 is sent only while a device is connected.
            Message message = Message.obtain(mHandler, 8);
            mHandler.sendMessage(message);
        } else {
            DlnaLog.logWarning("Qimo.Service", " goBack # dev is null");
        }
    }

    /**
     * A null or empty uuid means no device is connected.
     */
    public boolean hasConnectedDevice() {
        return !TextUtils.isEmpty(mCurrentDeviceUUID);
    }

    /**
     * Device types 3 and 6 count as boxes, along with every TV SDK type.
     */
    public boolean isBox(int deviceType) {
        return deviceType == 3 || deviceType == 6 || isTVSDK(deviceType);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Both patterns are case-sensitive and may match anywhere in the name with any text in
     * between. The name must not be null, because Pattern.matcher throws on null input.
     */
    public boolean isLldNa(String name) {
        Pattern latinPattern = Pattern.compile("le.*bo");
        Pattern chinesePattern = Pattern.compile("\u4e50.*\u64ad");
        Matcher latinMatcher = latinPattern.matcher(name);
        Matcher chineseMatcher = chinesePattern.matcher(name);
        return latinMatcher.find() || chineseMatcher.find();
    }

    public boolean isQimoDevice(int deviceType) {
        return isDongle(deviceType) || isBox(deviceType) || isTV(deviceType);
    }

    public boolean isTaiwanMode() {
        Context originalContext = ContextUtils.getOriginalContext(QyContext.getAppContext());
        // When the context or the area mode cannot be obtained, the result is false.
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
     * A null video counts as initialised, meaning no video is known. A video with either id set is
     * not initialised.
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

    public boolean isYunosDevice(String uuid) {
        return isYunosDevice(find(uuid));
    }

    /**
     * When the connected device is not a mishare device, nothing happens and the listener is not
     * called.
     */
    public void miShareDeviceChangeRate(int rate, IQimoResultListener listener) {
        if (mIsMiSdkInit && DeviceUtils.isMiShareDevice(getConnectedDevice())) {
            mMiShareService.changeRate(rate, listener);
        }
    }

    public void miShareSetCurrentDevice(Device device) {
        MiShareService miShareService = mMiShareService;
        if (miShareService != null) {
            miShareService.setCurrentMiShareDevice(device);
        }
    }

    public void notifyMiShareDeviceIsInPlayerPage(boolean isEnterPlayerPage) {
        DlnaLog.logDebug("Qimo.Service", " notifyMiShareDeviceIsInPlayerPage isInPlayerPage ", Boolean.valueOf(isEnterPlayerPage));
        // Only changes are passed on. The new state is still recorded when the mi SDK is not
        // initialised, but MiCast is never told about it.
        if (mIsEnterPlayerPage == isEnterPlayerPage) {
            return;
        }
        mIsEnterPlayerPage = isEnterPlayerPage;
        if (!mIsMiSdkInit) {
            return;
        }
        MiCast.getInstance().onCurrentPlayerState(isEnterPlayerPage);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DlnaLog.logErrorMessage("Qimo.Service", "onBind ", toString(), "#");
        return mBinder;
    }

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
                        // The postfix increment tests the old count, so localDetect is posted at
                        // most 30 times. Each tick reschedules itself 30 s later, for about 15
                        // minutes in total. When detection is off, the count is left unchanged.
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
                        // Removing pending ticks first keeps at most one tick queued.
                        mWorkHandler.removeMessages(1);
                        mWorkHandler.sendEmptyMessageDelayed(1, 30000L);
                    }
                }
            };
        }
        mDataCenter.setCallerListener(mCallerPackageNameChangedListener);
        mPushSession = new AtomicReference<>();
        // This static flag is what tells the daemon timer to cancel itself once the service is
        // gone.
        mIsServiceLiving.set(true);

        DlnaLog.logDebug("Qimo.Service", "onCreate ", toString(), "# before start() is mThreadRunning? ",
            String.valueOf(mThread == null ? false : mThread.isAlive()));

        mBinder = new QimoBinder();
        // Json commands and quick commands each get their own looper, so a slow message on one
        // queue does not delay the other.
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
        // mCurrVideo is static and outlives the service. It is created only once and reused when
        // the service is created again.
        if (mCurrVideo == null) {
            mCurrVideo = new QimoVideoDesc();
        }

        // This may be null when no plugin id was saved. getMiShareDeviceIconState fills it in
        // later.
        mDataCenter.setCallerPackage(getPluginIdConfig());
        mSDK = new MediaControlPoint();
        mSDK.setFindDeviceType(DeviceType.MEDIA_RENDERER);
        mSDK.setNMPRMode(true);
        initSdkWorkPath();
        DlnaLog.logDebug("Qimo.Service", "onCreate # MEDIA_CONTROLLER");
        mDlna = new DlnaService(this, mHandler);
        // mIsMiSdkInit prevents a second initialisation. The mi SDK is set up only when the config
        // allows it and the phone, device support and permission checks all pass.
        if (!mIsMiSdkInit && DlnaUtils.getShouldOpenMiSdk() && ToolsUtil.isXiaoMiMobile()
            && MiCast.isSupportWonderfulDev(getApplicationContext())
            && MiCast.verifyPermission(getApplicationContext())) {
            mMiShareService = new MiShareService(this, mHandler);
            initMiSdk(this);
            mIsMiSdkInit = true;
        }
        enable();
        DlnaLog.logDebug("Qimo.Service", "onCreate # register receiver for network");

        NetworkChangeReceiver.getNetworkChangeReceiver(QyContext.getAppContext())
            .registReceiver("Qimo.Service.receiver", mNetworkChangeReceiver, true);
        // This runs on the timer's daemon thread every 5 s after a 5 s delay. A network that is on
        // while the service is disabled triggers enable(). A network that is off while the service
        // is enabled is left as it is. A changed WLAN MAC address while enabled restarts the
        // service with disable() then enable().
        TimerTask daemonTask = new TimerTask() {
            @Override
            public void run() {
                if (!mIsServiceLiving.get()) {
                    DlnaLog.logDebug("Qimo.Service", "timerTask # Service Destoryed,Cancel!");
                    // A cancelled Timer cannot be scheduled again. This also stops later runs of
                    // this task.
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
        mDaemonTimer.schedule(daemonTask, 5000L, 5000L);
    }
}
