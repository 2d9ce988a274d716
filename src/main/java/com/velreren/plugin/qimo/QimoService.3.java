package com.velreren.plugin.qimo;

import app.cast.CastDataCenter;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import cast.util.CountDownTimerHelper;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.velreren.baselib.utils.NumConvertUtils;
import com.velreren.plugin.qimo.pingback.QimoPingbackManager;
import com.xiaomi.misdk.MiCast;
import com.xiaomi.misdk.MiCastException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.json.JSONException;
import org.json.JSONStringer;
import org.velreren.basecore.jobquequ.JobManagerUtils;

public class QimoService extends Service {
    DlnaService mDlna;
    private QimoHandler mHandler;
    private AtomicReference<String> mPushSession;
    private CountDownTimerHelper mQimoSendPhoneSyncTask;
    private QimoHandler mQuickCmdHandler;
    private MediaControlPoint mSDK;

    private class ParamChangeResolution {
        IQimoResultListener callback;
        String resolution;
    }

    private class ParamCmdFling {
        float x;
        float y;
    }

    private class ParamCmdScroll {
        float x;
        float y;
    }

    private class ParamCmdSeek {
        boolean forward;
        float value;
    }

    private class ParamCmdVolume {
        boolean up;
    }

    private class ParamMsg {
        IQimoResultListener callback;
        String value;
    }

    private class ParamSetVolume {
        IQimoResultListener callbackHost;
        int volume;
    }

    private static QimoVideoDesc mCurrVideo = null;
    private int mDetectCount = 0;
    private boolean mIsShouldDetect = false;
    private long mSdkStartTime = -1;
    private boolean mIsInitEarphoneTransfer = false;
    private final YunosUploader mYunosUploader = new YunosUploader();
    private final CastDataCenter mDataCenter = CastDataCenter.getInstance();
    private final CastIconProcessor mCastIconProcessor = CastIconProcessor.getInstance();

    private boolean mIsSendPhoneSyncTaskRunning = false;
    private final Hashtable<String, QimoDevicesDescInPlugin> mDeviceDescTable = new Hashtable();
    private final Hashtable<QimoDevicesDescInPlugin, Long> mDevicesFoundTime = new Hashtable();
    private boolean isEarphoneOn = false;
    private volatile boolean mEnabled = false;
    private String mCurrentDeviceUUID = null;

    private boolean sendMsgStopEar() {
        try {
            JSONStringer jsons = new JSONStringer();
            jsons.object();
            jsons.key("type").value("stopaudioclient");
            jsons.key("control").value("unknown");
            jsons.key("version").value("reserved");
            jsons.endObject();

            // Returns true only when a non-empty response parses as success. A null SDK, a null,
            // empty or unsuccessful response, or a JSON error all give false.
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

    private void sendQimoPhoneSync() {
        if (mQimoSendPhoneSyncTask == null) {
            mQimoSendPhoneSyncTask = new CountDownTimerHelper(new CountDownTimerHelper.CountDownListener() {
                @Override
                public void onCountDown(int remainSecond) {
                    phoneSync();
                    // The running flag is cleared only on the tick that reports 10 remaining
                    // seconds. Every tick, including that one, sends a phone sync.
                    if(remainSecond == 10) {
                        mIsSendPhoneSyncTaskRunning = false;
                    }
                }
            }, 1000, 10);
        }

        // The helper is created once and restarted on each call, so repeated calls restart one
        // countdown rather than adding timers.
        mQimoSendPhoneSyncTask.restart();
        mIsSendPhoneSyncTaskRunning = true;
    }

    private void sendSearchFailedPingback(String searchFailedStr) {
        HashMap<String, String> pingbackMap = new HashMap<>();
        pingbackMap.put("searchFailedStr", searchFailedStr);
        QimoPingbackManager.deliverPingback(5, pingbackMap);
    }

    private void sendUpdateVideo() {
        DlnaLog.logDebug("Qimo.Service", " sendUpdateVideo # pluginId:" + mDataCenter.getCallerPackage());
        // The notify event is sent before the update broadcast. Both carry the static mCurrVideo,
        // which all instances of this service share.
        QimoEventSender.sendNotifyMessageEvent(mCurrVideo);
        sendBroadcastUpdateVideo();
    }

    public static void setDebugConfig(Context context, boolean debug_on) {
        if (context != null) {
            // Mode 0 is MODE_PRIVATE. apply() writes to disk asynchronously. A null context is
            // ignored.
            SharedPreferences.Editor editor = context.getSharedPreferences("ConfigMisc", 0).edit();
            editor.putBoolean("Config_Qimo_Debug", debug_on);
            editor.apply();
            System.out.println("Qimo.ServiceQimoConfig/setDebugConfig # on=" + debug_on + "/" + getDebugConfig(context));
        }
    }

    private void setQimoDeviceConfig(String device) {
        DlnaUtils.setConfigCurrentDevice(device);
        DlnaLog.logDebug("Qimo.Service", "QimoConfig/setQimoDeviceConfig # " + device);
    }

    private void setSession(String callerId, String callerPlugin, String random) {
        StringBuilder sb = new StringBuilder();
        // The session format is callerId_callerPlugin_random-millis. For example "a", "b", "7" at
        // 1000 ms gives "a_b_7-1000". A null part appears as "null".
        sb.append(callerId).append("_").append(callerPlugin).append("_").append(random).append("-").append(System.currentTimeMillis());
        mPushSession.set(sb.toString());
        DlnaLog.logDebug("Qimo.Service", "setSession # " + sb.toString());
    }

    private boolean shouldCheckLldByActionList() {
        String[] limitSale = DlnaUtils.getLimitLldSignal();
        if (limitSale == null || limitSale.length == 0) {
            return true;
        } else {
            DlnaLog.logWarning("Qimo.Service", " shouldCheckLldByActionList key is ", limitSale[0]);
            if (TextUtils.isEmpty(limitSale[0])) {
                return true;
            }
            // Bit value 1 is tested. For example "3" gives true and "2" gives false. A non-numeric
            // value becomes 0 and gives false, but an empty or missing value gives true.
            return (NumConvertUtils.toInt(limitSale[0], 0) & 1) != 0;
        }
    }

    private boolean shouldCheckLldByLeboDeviceInfoKey() {
        String[] limitSale = DlnaUtils.getLimitLldSignal();
        if (limitSale == null || limitSale.length == 0) {
            return true;
        } else {
            DlnaLog.logWarning("Qimo.Service", " shouldCheckLldByLeboDeviceInfoKey key is ", limitSale[0]);
            if (TextUtils.isEmpty(limitSale[0])) {
                return true;
            }
            // The mask is decimal 10, so bit values 2 and 8 are tested. For example "2" or "8"
            // gives true, "1" or "5" gives false. A non-numeric value becomes 0 and gives false.
            return (NumConvertUtils.toInt(limitSale[0], 0) & 10) != 0;
        }
    }

    private void unInitMiSdk() {
        try {
            // An uninit failure is logged and swallowed, so callers never see MiCastException.
            MiCast.getInstance().unInit();
            DlnaLog.logDebug("DLNA", "Qimo.Service", " unInitMiSdk uninit success ");
        } catch (MiCastException e) {
            e.printStackTrace();
            DlnaLog.logDebug("DLNA", "Qimo.Service", " unInitMiSdk uninit failed ");
        }
    }

    private void updateDlnaCastIconStateByVideoUri() {
        DlnaLog.logDebug("Qimo.Service", " checkDlnaCastIconStateByVideoUri #");
        // Icon event 1 means show and 0 means hide. The icon is hidden only when there is no DLNA
        // service or when a non-empty current uri differs from the last pushed "path".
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
                                          // A failed or non-string result still shows the icon.
                                          DlnaLog.logWarning("Qimo.Service", " checkDlnaCastIconStateByVideoUri # get videoUri failed, CastIcon should show");
                                          mCastIconProcessor.sendCastIconResultEvent(1);
                                      }
                                  }
                              }
        );
    }
    public void actionClick() {
        DlnaLog.logDebug("Qimo.Service", "actionClick # ");
        if (hasConnectedDevice()) {
            // Click, seek, volume and home commands go to mQuickCmdHandler, while fling, scroll
            // and long press go to mHandler. Ordering holds only within each handler's queue.
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, 15));
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionClick # dev is null");
        }
    }

    public void actionFly(float x, float y) {
        DlnaLog.logDebug("Qimo.Service", "actionFly # " + x + ", " + y);
        if (hasConnectedDevice()) {
            ParamCmdFling param = new ParamCmdFling();
            param.x = x;
            param.y = y;
            Message msg = Message.obtain(mHandler, 11, param);
            mHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionFly # dev is null");
        }
    }

    public void actionLongPress() {
        DlnaLog.logDebug("Qimo.Service", "actionLongPress # ");
        if (hasConnectedDevice()) {
            Message msg = Message.obtain(mHandler, 16);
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
            Message msg = Message.obtain(mHandler, 10, param);
            mHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionScroll # dev is null");
        }
    }

    public void actionSeek(float value, boolean forward) {
        DlnaLog.logDebug("Qimo.Service", "actionSeek # " + value + ", forward " + forward);
        if (hasConnectedDevice()) {
            ParamCmdSeek param = new ParamCmdSeek();
            param.value = value;
            param.forward = forward;
            Message msg = Message.obtain(mQuickCmdHandler, 12, param);
            mQuickCmdHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionSeek # dev is null");
        }
    }

    public void actionShowHomeScreen() {
        DlnaLog.logDebug("Qimo.Service", "actionShowHomeScreen # ");
        if (hasConnectedDevice()) {
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, 14));
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionShowHomeScreen # dev is null");
        }
    }

    public void actionVolume(boolean up) {
        DlnaLog.logDebug("Qimo.Service", "actionVolume # up " + up);
        if (hasConnectedDevice()) {
            ParamCmdVolume param = new ParamCmdVolume();
            param.up = up;
            Message msg = Message.obtain(mQuickCmdHandler, 13, param);
            mQuickCmdHandler.sendMessage(msg);
        } else {
            DlnaLog.logWarning("Qimo.Service", " actionVolume # dev is null");
        }
    }

    public boolean addDeviceIntoDeviceTable(QimoDevicesDescInPlugin qimoDevicesDesc) {
        if (qimoDevicesDesc == null) {
            return false;
        }
        // The found time is kept from the first sighting of this descriptor. It is recorded even
        // when its uuid is already in the table.
        if (!mDevicesFoundTime.containsKey(qimoDevicesDesc)) {
            mDevicesFoundTime.put(qimoDevicesDesc, getFoundTime());
        }

        // Returns true only for a uuid not seen before. A duplicate uuid keeps the existing entry.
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
    public void addDevicesStatisticsToPingbackMap(@NonNull HashMap<String, String> pingbackMap, boolean bmeidsdkOnly) {
        int qimoNum = 0;
        int dlnaNum = 0;
        int llbNum = 0;
        Set<String> dlnarNumSet = new HashSet<>();//去除重复的ip地址后的个数
        // Hashtable methods lock on the table itself, so holding that lock keeps other threads
        // from changing it while values() is iterated.
        synchronized (mDeviceDescTable) {
            for (QimoDevicesDescInPlugin deviceDesc : mDeviceDescTable.values()) {
                if (isQimoDevice(deviceDesc.type)) {
                    qimoNum++;
                } else if (isDLNADevice(deviceDesc.type)) {
                    dlnaNum++;
                    // Cloud DLNA devices count in dlnaNum only. dlnarNum counts distinct local
                    // IPs: two DLNA devices at the same ipAddr give dlnaNum 2 and dlnarNum 1.
                    if (!deviceDesc.isCloudDevice()) {
                        dlnarNumSet.add(deviceDesc.ipAddr);
                        if (ToolsUtil.isLeboDlnaDevice(deviceDesc)) {
                            llbNum++;
                        }
                    }
                }
            }
        }
        Long time = -1L;
        QimoDevicesDescInPlugin lastTime = getConnectedDevice();
        if (lastTime != null){
            time = mDevicesFoundTime.get(lastTime);
        }
        // foundTm stays -1 when nothing is connected or when the connected device has no recorded
        // found time.
        if (time == null) {
            time = -1L;
        }
        // bmeidsdkOnly picks the key set. The true branch uses lowercase names and "tm" in place
        // of "foundTm".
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

    public void callMenu() {
        if (hasConnectedDevice()) {
            DlnaLog.logDebug("Qimo.Service", "callMenu # dev=" + mCurrentDeviceUUID + mCurrVideo.toShortString());
            mQuickCmdHandler.sendMessage(Message.obtain(mQuickCmdHandler, 9));
        } else {
            DlnaLog.logWarning("Qimo.Service", " callMenu # dev is null");
        }
    }

    public void cancelUploadApkToYunos(String uuid, String path, IQimoResultListener listener) {
        if (listener == null) {
            DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "listener is null!");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "apkPath is empty!");
            listener.onQimoResult(new QimoActionBaseResult(300001));
            return;
        }
        // An empty uuid falls back to the current device. The check order decides which error code
        // wins: missing path (300001), then uuid (300002), then no task (300013), then a
        // mismatched task (300014).
        if (TextUtils.isEmpty(uuid)) {
            if (TextUtils.isEmpty(mCurrentDeviceUUID)) {
                DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "uuid is empty!");
                listener.onQimoResult(new QimoActionBaseResult(300002));
                return;
            }
            uuid = mCurrentDeviceUUID;
        }
        if (!mYunosUploader.isTaskRunning()) {
            DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "Upload finished!");
            listener.onQimoResult(new QimoActionBaseResult(300013));
        } else if (TextUtils.equals(uuid, mYunosUploader.getCurrentUuid()) && TextUtils.equals(path, mYunosUploader.getApkPath())) {
            mYunosUploader.cancelUploadApk();
            listener.onQimoResult(new QimoActionBaseResult(0));
        } else {
            DlnaLog.logWarning("Qimo.Service", "cancelUploadApkToYunos # ", "Not Current Task!");
            listener.onQimoResult(new QimoActionBaseResult(300014));
        }
    }

    public void changeAudioTrack(int track, IQimoResultListener callback) {
        if (hasConnectedDevice()) {
            ParamSetVolume param = new ParamSetVolume();
            param.volume = track;
            param.callbackHost = callback;
            DlnaLog.logDebug("Qimo.Service", "changeAudioTrack # " + track);
            Message msg = Message.obtain(mHandler, 37, param);
            // Any pending track change is dropped, so only the newest request is handled.
            // ParamSetVolume is reused here, with volume carrying the track.
            mHandler.removeMessages(37);
            mHandler.sendMessage(msg);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " changeAudioTrack # dev is null");
    }

    public void changeDanmakuConfig(String value, IQimoResultListener callback) {
        // This is gated on mEnabled rather than on a connected device. When disabled, a non-null
        // callback is failed at once.
        if (this.mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "changeDanmakuConfig # ");
            ParamMsg param = new ParamMsg();
            param.value = value;
            param.callback = callback;
            Message msg = Message.obtain(mHandler, 42, param);
            mHandler.sendMessage(msg);
        } else {
            if (callback != null) {
                callback.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
        }
    }

    public void changePlaySpeed(int value, IQimoResultListener callback) {
        if (hasConnectedDevice()) {
            ParamSetVolume param = new ParamSetVolume();
            param.volume = value;
            param.callbackHost = callback;
            DlnaLog.logDebug("Qimo.Service", "changePlaySpeed # " + value);
            Message msg = Message.obtain(mHandler, 35, param);
            // Only the newest pending speed change is kept, with the speed carried in volume.
            mHandler.removeMessages(35);
            mHandler.sendMessage(msg);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " changePlaySpeed # dev is null");
    }

    public void changeResolutoin(String resolution, IQimoResultListener callback) {
        if (hasConnectedDevice()) {
            ParamChangeResolution param = new ParamChangeResolution();
            param.resolution = resolution;
            param.callback = callback;
            DlnaLog.logDebug("Qimo.Service", "changeResolutoin # " + resolution);
            Message msg = Message.obtain(mHandler, 25, param);
            // Only the newest pending resolution change is kept.
            mHandler.removeMessages(25);
            mHandler.sendMessage(msg);
            return;
        }
        DlnaLog.logWarning("Qimo.Service", " changeResolutoin # dev is null");
    }

    public void changeView(int view, IQimoResultListener callback) {
        // This is gated on mEnabled. The view id travels in volume, and pending view changes are
        // not deduplicated.
        if (this.mEnabled) {
            DlnaLog.logDebug("Qimo.Service", "changeView # ");
            ParamSetVolume param = new ParamSetVolume();
            param.volume = view;
            param.callbackHost = callback;
            Message msg = Message.obtain(mHandler, 45, param);
            mHandler.sendMessage(msg);
        } else {
            if (callback != null) {
                callback.onQimoResult(QimoActionBaseResult.FAIL);
            }
            DlnaLog.logWarning("Qimo.Service", " mEnabled # is" + this.mEnabled);
        }
    }

    public boolean connectByUUID4Host(String uuid, @NonNull IQimoResultListener callbackHost) {
        DlnaLog.logError("Qimo.Service", "connectByUUID4Host # ", uuid, "(" + mCurrentDeviceUUID + ")");
        // Reconnects unless the same uuid is already current and a connected device is still
        // reported. In that case the host callback gets SUCCESS at once, so callbackHost must not
        // be null.
        if (TextUtils.isEmpty(uuid) || !uuid.equals(mCurrentDeviceUUID) || getConnectedDevice() == null) {
            DlnaLog.logErrorMessage("Qimo.Service", "connect4Host # device:"+uuid);
            return connect4Host(uuid, callbackHost);
        }
        DlnaLog.logError("Qimo.Service", "connectByUUID4Host # ", uuid, " already connected, return!");
        callbackHost.onQimoResult(QimoActionBaseResult.SUCCESS);
        return true;
    }

    public boolean connectByUUID4Plugin(String uuid, IQimoResultListener callbackPlugin) {
        DlnaLog.logErrorMessage("Qimo.Service", "connectByUUID4Plugin # ", uuid, "(" + mCurrentDeviceUUID + ")");
        // Unlike the host variant, this matches on uuid alone and does not check
        // getConnectedDevice(). The callback may be null.
        if (uuid != null && uuid.equals(mCurrentDeviceUUID)) {
            if (callbackPlugin != null) {
                callbackPlugin.onQimoResult(QimoActionBaseResult.SUCCESS);
            }
            return true;
        }
        return connect4Plugin(uuid, callbackPlugin);
    }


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

    public void disable() {
        DlnaLog.logDebug("Qimo.Service", "disable " + toString() + " # ");

        // The work runs as a serial job. The mEnabled check inside makes a second disable() a
        // no-op once the first has run.
        JobManagerUtils.postSerial(new Runnable() {
            @Override
            public void run() {
                if (!QimoService.this.mEnabled) {
                    DlnaLog.logDebug("Qimo.Service", "disable # Again!");
                    return;
                }
                DlnaLog.logDebug("Qimo.Service", "disable # ");
                // State is reset before the SDK is stopped, so the device table is already empty
                // and mEnabled is false even if stop() throws.
                mCurrentDeviceUUID = null;
                QimoService.this.mEnabled = false;
                clearDeviceTable("disable");
                QimoService.this.mSdkStartTime = -1;
                QimoService.this.mIsShouldDetect = false;
                QimoService.this.mDetectCount = 0;

                DlnaLog.logDebug("Qimo.Service", "handleMessage # sdk.stop() begin");
                try {
                    // The earphone stop message goes out before mSDK.stop().
                    // mIsInitEarphoneTransfer is cleared only when the receiver acknowledges it.
                    if (isEarphoneOn) {
                        boolean earStopPlayerSuc = sendMsgStopEar();
                        if (earStopPlayerSuc) {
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

}
