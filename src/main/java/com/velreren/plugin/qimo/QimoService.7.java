package com.velreren.plugin.qimo;
import cast.util.DlnaLog;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.iqiyi.android.dlna.sdk.cloudcontroller.lelink.LelinkCloudDevice;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.iqiyi.android.dlna.sdk.controlpoint.NotifyMessageListener;
import com.velreren.plugin.qimo.misdk.CastNotify;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.NETWORK_STATUS;
import org.cybergarage.upnp.NetworkStatusListener;
import org.cybergarage.upnp.device.AddDeviceFailedListener;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.teldetix.video.qimo.businessdata.CastVideoState;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionSkipResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStateResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.basecore.jobquequ.JobManagerUtils;

public class QimoService extends Service
{
    /**
     * Static, so the lock is shared by every service instance, not per instance.
     */
    private static final Object SYNCLOCK = new Object();
    private static QimoVideoDesc mCurrVideo = null;
    /**
     * Volatile because callers on other threads read it without a lock before queuing commands.
     */
    private volatile boolean mEnabled = false;
    private HashSet<Integer> mRef = new HashSet();
    private QimoHandler mHandler;
    private CastNotify mCastNotify;
    private QimoHandler mQuickCmdHandler;
    private MediaControlPoint mSDK;
    private final YunosUploader mYunosUploader = new YunosUploader();
    /**
     * Daemon timer, so it does not keep the process alive; also used as the lock for the
     * search-failure preferences.
     */
    private final Timer mDaemonTimer = new Timer(true);
    private final CastIconProcessor mCastIconProcessor = CastIconProcessor.getInstance();
    private boolean mIsMiSdkInit = false;
    private boolean mIsFindMiShareLocalDevice = false;
    private final Hashtable<String, QimoDevicesDescInPlugin> mDeviceDescTable = new Hashtable();
    /**
     * Keyed by descriptor, not uuid, so it relies on QimoDevicesDescInPlugin equality.
     */
    private final Hashtable<QimoDevicesDescInPlugin, Long> mDevicesFoundTime = new Hashtable();
    private String mCurrentDeviceUUID = null;

    /**
     * When disabled, the callback gets FAIL at once and nothing is queued.
     */
    public void setVolume(int volume, IQimoResultListener callbackHost)
    {
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "setVolume # ");
            ParamSetVolume paramSetVolume = new ParamSetVolume();
            paramSetVolume.volume = volume;
            paramSetVolume.callbackHost = callbackHost;
            Message message = Message.obtain(this.mHandler, 26, paramSetVolume);
            this.mHandler.sendMessage(message);
            return;
        }
        if (callbackHost != null)
            callbackHost.onQimoResult(QimoActionBaseResult.FAIL);
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
    }

    public void skipBeginingEnding_V2(boolean skip, IQimoResultListener callback)
    {
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "skipBeginingEnding # " + skip);
            ParamSkip paramSkip = new ParamSkip();
            paramSkip.skip = skip;
            paramSkip.callback = callback;
            Message message = Message.obtain(this.mHandler, 22, paramSkip);
            this.mHandler.sendMessage(message);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
    }

    /**
     * When disabled, the listener gets a result built as (false, false) instead of a query.
     */
    public void skipQuery_V2(IQimoResultListener listener)
    {
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "getSkip_V2 # ");
            Message message = Message.obtain(this.mHandler, 23, listener);
            this.mHandler.sendMessage(message);
            return;
        }
        if (listener != null)
            listener.onQimoResult(new QimoActionSkipResult(false, false));
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
    }

  /**
   * Counterpart of wakeup: posts CMD_SLEEP only when this call removes the last reference.
   * Removing an activity that was never added, or calling on an empty set, posts nothing.
   */
  public void sleep(Activity activity)
  {
    boolean empty;
    String shortString = activity.getComponentName().toShortString();
    empty = mRef.isEmpty();
    mRef.remove(Integer.valueOf(activity.hashCode()));

    // The prior-empty check stops a sleep on an already empty set from posting CMD_SLEEP again.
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
    public void stopPlayingForNewTV()
    {
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "stopPlayingForNewTV #");
            Message message = Message.obtain(this.mHandler, 27);
            this.mHandler.sendMessage(message);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
    }

    /**
     * Reuses ParamSetVolume to carry the value with no callback; sent as message 41 on the
     * quick-command handler. Returns false only when disabled.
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
            this.mQuickCmdHandler.sendMessage(Message.obtain(this.mQuickCmdHandler, 41, paramSetVolume));
        }
        else
        {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
            sent = false;
        }
        return sent;
    }

    public void updateCloudDevices(List<LelinkCloudDevice> list)
    {
        // A null or empty list changes nothing and sends no broadcast. Descriptors that convert to
        // null are skipped by updateDeviceInDeviceTable.
        if ((list != null) && (!list.isEmpty()))
        {
            Iterator iterator = list.iterator();
            while (iterator.hasNext())
                updateDeviceInDeviceTable(LelinkCloudDevicesDescter((LelinkCloudDevice)iterator.next()));
            sendBroadcastUpdateDevices("updateCloudDevices");
        }
    }

    public boolean updateDeviceInDeviceTable(QimoDevicesDescInPlugin plugin)
    {
        boolean updated = true;
        if (plugin == null)
            updated = false;
        else
        {
            // Hashtable rejects null keys, so a descriptor with a null uuid throws here. A later
            // descriptor with the same uuid replaces the earlier one.
            this.mDeviceDescTable.put(((QimoDevicesDesc) plugin).uuid, plugin);
            // The found time is recorded once; later updates of an equal descriptor keep the first
            // time.
            if (!this.mDevicesFoundTime.containsKey(plugin))
                this.mDevicesFoundTime.put(plugin, Long.valueOf(getFoundTime()));
        }
        return updated;
    }

    /**
     * Per the log text, -100 leaves the cast icon as it is and 0 hides it. States 3 and 4 hide it;
     * states 1 and 2 keep it only if the current video has a tvId or albumId.
     */
    public void updateDlnaCastIconStateAfterGotState(@NonNull QimoActionStateResult result)
    {
        if (!result.isSuccess())
        {
            DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # get state failed, CastIcon keep current");
            this.mCastIconProcessor.sendCastIconResultEvent(-100);
            return;
        }
        CastVideoState state = result.getState();
        if (state == null)
        {
            DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # state is null, CastIcon keep current");
            this.mCastIconProcessor.sendCastIconResultEvent(-100);
        }
        else
        {
            switch (state.state)
            {

            default:
                DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # state is other state, CastIcon keep current");
                this.mCastIconProcessor.sendCastIconResultEvent(-100);
                break;

            case 3:
            case 4:
                DlnaLog.logDebug("Qimo.Service", " getDlnaCastIconState # state is stop or finished, CastIcon should not show");
                this.mCastIconProcessor.sendCastIconResultEvent(0);
                break;

            case 1:
            case 2:
                // mCurrVideo must be non-null here; it is static and shared by all instances.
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

    public void updateVideoFromMiShareDeviceNotify(QimoVideoDesc desc) {
        if (desc == null)
            return;
        // Fields are copied into the shared static object, not replaced, so holders of mCurrVideo
        // see the new values.
        QimoVideoDesc currVideo = mCurrVideo;
        currVideo.albumId = desc.albumId;
        currVideo.tvId = desc.tvId;
        currVideo.resolution = desc.resolution;
        // allResolution is cleared and refilled so the same list instance is kept.
        currVideo.allResolution.clear();
        currVideo.allResolution.addAll(desc.allResolution);
        currVideo.name = desc.name;
        currVideo.state = desc.state;
        currVideo.duration = desc.duration;

        if ((mCurrVideo == null) || (!TextUtils.equals(mCurrVideo.name, desc.name))) {
            saveVideoTitle(desc.tvId, desc.name);
        }
    }

    /**
     * Result codes: 300001 empty path, 300002 no uuid or device not found, 300003 not YunOS,
     * 300011 upload already running, 300010 no handler. A null listener aborts silently with no
     * upload.
     */
    public void uploadApkToYunos(final String uuid, final String apkPath, final IQimoResultListener listener)
    {
        if (listener == null) {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "listener is null!");
            return;
        }

        if (TextUtils.isEmpty(apkPath)) {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "apkPath is empty!");
            listener.onQimoResult(new QimoActionBaseResult(300001));
            return;
        }

        String targetUuid = uuid;
        final Device device;
        // An empty uuid falls back to the currently connected device.
        if (TextUtils.isEmpty(uuid))
        {
            if (TextUtils.isEmpty(this.mCurrentDeviceUUID)) {
                DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "uuid is empty!");
                listener.onQimoResult(new QimoActionBaseResult(300002));
                return;
            }
            targetUuid = this.mCurrentDeviceUUID;
        }

        device = find(targetUuid);
        if (device == null) {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "device not found by uuid!");
            listener.onQimoResult(new QimoActionBaseResult(300002));
            return;
        }

        if (!isYunosDevice(device)) {
            DlnaLog.logDebug("Qimo.Service", "uploadApkToYunos # ", "target device is not YunOS device!");
            listener.onQimoResult(new QimoActionBaseResult(300003));
            return;
        }

        if (this.mYunosUploader.isTaskRunning()) {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "YunosUploader is uploading!");
            listener.onQimoResult(new QimoActionBaseResult(300011));
            return;
        }

        if (this.mHandler != null) {
            // The upload runs on the handler's thread; onTaskComplete is called only after
            // uploadApk returns.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    QimoService.this.mYunosUploader.uploadApk(device, apkPath, listener);
                    QimoService.this.mYunosUploader.onTaskComplete();
                }
            });
        } else {
            DlnaLog.logWarning("Qimo.Service", "uploadApkToYunos # ", "mHandler is null!");
            listener.onQimoResult(new QimoActionBaseResult(300010));
        }
    }

    /**
     * Reference count of visible activities, keyed by hashCode so adding the same activity twice
     * counts once. Only the empty-to-non-empty transition posts message 17; e.g. wakeup A, wakeup
     * B, sleep A, sleep B posts 17 once and CMD_SLEEP once.
     */
    public synchronized void wakeup(Activity activity)
    {
        String shortString = activity.getComponentName().toShortString();
        boolean wasEmpty = this.mRef.isEmpty();
        this.mRef.add(Integer.valueOf(activity.hashCode()));
        boolean isEmpty = this.mRef.isEmpty();

        if (wasEmpty && !isEmpty) {
            DlnaLog.logDebug("Qimo.Service", "ref.wakeup # doit, " + shortString);
            Message message = Message.obtain(this.mHandler, 17);
            this.mHandler.sendMessage(message);
        }

        DlnaLog.logDebug("Qimo.Service", "ref.wakeup # " + this.mRef.size() + ", " + shortString);
    }

    /**
     * Goes through mQuickCmdHandler; true means queued, not performed.
     */
    public boolean zoomIn()
    {
        boolean sent = true;
        if (this.mEnabled)
        {
            DlnaLog.logDebug("Qimo.Service", "zoomIn #");
            this.mQuickCmdHandler.sendMessage(Message.obtain(this.mQuickCmdHandler, 6));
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
            this.mQuickCmdHandler.sendMessage(Message.obtain(this.mQuickCmdHandler, 7));
        }
        else
        {
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
            sent = false;
        }
        return sent;
    }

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

        // Both the manufacturer and its URL must contain the marker; one alone is not enough.
        return (device.getManufacture().contains("www.yunos.com")) && (device.getManufactureURL().contains("www.yunos.com"));
    }

    /**
     * Types 7 and 8 are the only DLNA types.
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
     * These type predicates overlap: 9 is dongle, new device and PC; 2 is dongle and old; 4 is old
     * and TV; 10 is new and TVSDK.
     */
    public boolean isDongle(int type)
    {
        boolean dongle = true;
        if ((type != 2) && (type != 1) && (type != 9))
            dongle = false;
        return dongle;
    }

    public boolean isNewDevice(int type)
    {
        boolean newDevice = true;
        if ((type != 1) && (type != 6) && (type != 9) && (type != 10))
            newDevice = false;
        return newDevice;
    }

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

    private class MySearchDeviceFailedListener
            implements AddDeviceFailedListener
    {
        public void onAddDeviceFailed(String failedStr)
        {
            DlnaLog.logInfo("Qimo.Service", "onAddDeviceFailed # failed str is " + failedStr);
            // Locked on mDaemonTimer so two failures cannot both read the old set and overwrite
            // each other's addition.
            synchronized (QimoService.this.mDaemonTimer)
            {
                SharedPreferences sharedPreferences = QimoService.this.getSharedPreferences("QimoConfig_QiyiID", 0);
                Set<String> stringSet = sharedPreferences.getStringSet("Config_Device_Search", null);
                // A pingback goes out only once a stored set exists and lacks this string; the
                // very first failure only creates the set. Each distinct string is then reported
                // at most once.
                if (stringSet != null)
                {
                    if (stringSet.contains(failedStr))
                    {
                        DlnaLog.logDebug("Qimo.Service", "onAddDeviceFailed #  return");
                        return;
                    }
                    // the set returned by getStringSet must not be modified in place
                    stringSet = new HashSet<>(stringSet);
                    stringSet.add(failedStr);
                    DlnaLog.logDebug("Qimo.Service", "onAddDeviceFailed # sendSearchFailedPingback now");
                    QimoService.this.sendSearchFailedPingback(failedStr);
                }
                else
                {
                    stringSet = new HashSet<>();
                    stringSet.add(failedStr);
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putStringSet("Config_Device_Search", stringSet);
                // commit writes synchronously, so the lock covers the disk write too.
                editor.commit();
            }
        }
    }

    class MyNetworkStatusListener
            implements NetworkStatusListener
    {
        public void OnNetworkStatusChanged(NETWORK_STATUS status)
        {
            // Only OK counts as good; every other status is reported as bad.
            boolean good = status == NETWORK_STATUS.OK;
            DlnaLog.logError("Qimo.Service", "NetworkStatusListener # OnNetworkStatusChanged, good ? " + good + "/" + status);
            QimoService.this.sendBroadcastNetworkStatus(good);
        }

        public void OnResponseTimeGot(long responseTime)
        {
            DlnaLog.logDebug("Qimo.Service", "NetworkStatusListener # OnResponseTimeGot, " + responseTime);
        }
    }

    private class MyDeviceChangedListener
            implements DeviceChangeListener
    {
        public void deviceAdded(final Device device) {
            if (device == null) return;

            DlnaLog.logErrorMessage("Qimo.Service", "deviceAdded # " + device.getFriendlyName() + ", uuid = " + device.getUUID() + ", current = " + QimoService.this.mCurrentDeviceUUID);
            QimoDevicesDescInPlugin plugin = QimoService.this.QimoDevicesDescter(device);
            if (plugin == null) {
                DlnaLog.logErrorMessage("Qimo.Service", "deviceAdded # QimoDevicesDescter return null!");
                return;
            }

            // Table insert, auto-connect and broadcast run under the class-wide SYNCLOCK, shared
            // with deviceRemoved, so a removal cannot interleave.
            synchronized (QimoService.SYNCLOCK) {
                QimoService.this.addDeviceIntoDeviceTable(plugin);
                // Retries the saved device on every arrival; the result is ignored and the device
                // list is broadcast regardless.
                QimoService.this.connectByUUID4Plugin(QimoService.this.getQimoDeviceConfig(), new IQimoResultListener() {
                    public void onQimoResult(QimoActionBaseResult result) {
                    }
                });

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

        public void deviceRemoved(Device device)
        {
            if (device == null)
                return;
            // Only the table update is locked; clearing the current device below runs outside
            // SYNCLOCK.
            synchronized (QimoService.SYNCLOCK)
            {
                QimoService.this.removeDeviceFromDeviceTable(device.getUUID());
            }
            DlnaLog.logErrorMessage("Qimo.Service", (new StringBuilder()).append("deviceRemoved # ").append(device.getFriendlyName()).append(", uuid = ").append(device.getUUID()).append(", current=").append(mCurrentDeviceUUID).toString());
            // For MiShare local devices the session is cleared, and a broadcast sent, only when
            // the current uuid is in the MiSdk list, not when it equals this device's uuid.
            if (isMiShareLocalDevice(QimoService.getTypeOfDevice(device))) {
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
                // Other devices clear the session only if they are the current one, but the list
                // is always broadcast.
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

        public void deviceUpdated(Device device)
        {
            DlnaLog.logInfo("Qimo.Service", (new StringBuilder()).append("deviceUpdated # ").append(device.getFriendlyName()).append(", uuid=").append(device.getUUID()).append(", current=").append(mCurrentDeviceUUID).toString());
            sendBroadcastUpdateDevices("deviceUpdated");
        }
    }

    private class MyVideoChangedListener
            implements NotifyMessageListener
    {
        public void onReceiveMessage(String message)
        {
            DlnaLog.logDebug("Qimo.Service", (new StringBuilder()).append("NotifyMessageListener # ").append(message).toString());
            // Nothing is sent when parseNotify returns false.
            if (QimoService.this.parseNotify(message))
            {
                QimoService.this.sendUpdateVideo();
                // The web server is stopped on a job thread, not on the notify callback, and only
                // while it is open and offlineState is not 1.
                if ((mCurrVideo.offlineState != 1) && (QimoService.this.mSDK.isQimoWebServerOpen()))
                    JobManagerUtils.postRunnable(new Runnable()
                    {
                        public void run()
                        {
                            QimoService.this.mSDK.StopQimoWebServer();
                        }
                    }
                            , "StopQimoWebServer");
            }
        }
    }

    /**
     * Message payload; callbackHost is null when sent from syncSeeking.
     */
    private class ParamSetVolume
    {
        IQimoResultListener callbackHost;
        int volume;
    }

    private class ParamSkip
    {
        IQimoResultListener callback;
        boolean skip;
    }

    /**
     * Some of these codes are also sent as bare literals, e.g. 26 for CMD_SET_VOLUME and 22/23 for
     * skip, so a renumbered constant must be matched at those call sites.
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
    }
}
