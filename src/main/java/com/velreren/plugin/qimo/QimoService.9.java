package com.velreren.plugin.qimo;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.velreren.plugin.qimo.misdk.CastNotify;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.cybergarage.upnp.Device;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionOfflineQueryResult;
import org.teldetix.video.qimo.callbackresult.QimoActionPositionResult;
import org.teldetix.video.qimo.callbackresult.QimoActionSkipResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.teldetix.video.qimo.parameterdata.QimoGeneralData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Service that turns casting commands into calls on the SDK proxy. Commands run on a QimoHandler,
 * and each result is posted back to the host on mMainHandler.
 */
public class QimoService extends Service {
    /** LOG TAG */
    private static final String TAG = "Qimo.Service";

    /** 标志Service是否活着 */
    private static AtomicBoolean mIsServiceLiving = new AtomicBoolean(false);

    /**
     * May be null. Then no uuid counts as a MiSdk device when connecting.
     */
    private CastNotify mCastNotify;

    /** 主线程回调 Handler */
    private Handler mMainHandler;

    /** SDK proxy */
    private MediaControlPoint mSDK;

    /** 初始化交互式耳机传输 */
    private boolean mIsInitEarphoneTransfer = false;

    /** 电视投屏图标处理者 */
    private final CastIconProcessor mCastIconProcessor = CastIconProcessor.getInstance();

    /** 米家SDK是否已经初始化 */
    private boolean mIsMiSdkInit = false;

    /** 耳机模式是否开启 */
    private boolean isEarphoneOn = false;

    /**
     * Volatile because handleMessage_ reads it on the handler thread. While false, every command
     * is dropped.
     */
    private volatile boolean mEnabled = false;

    /** 缓存当前连接设备信息 */
    private String mCurrentDeviceUUID = null;

    /** 当前连接设备类型 */
    private int mCurrentDeviceType = -1;

    /**
     * 参数
     */

    private class ParamVideoList {
        List<QimoVideoListItem> l;

        /**
         * Optional. It receives a boolean result on the main thread.
         */
        IQimoResultListener callbackHost;
    }

    /**
     * Argument for code 25. The resolution string is sent unchanged as "res".
     */
    private class ParamChangeResolution {
        String resolution;

        IQimoResultListener callback;
    }

    /**
     * Argument for code 19, the playback position query.
     */
    private class ParamGetPosition {
        IQimoResultListener callbackHost;
    }

    /**
     * Argument for code 20. timestamp is sent as a decimal string under "time_stamp".
     */
    private class ParamSeekAccurate {
        int timestamp;

        IQimoResultListener callbackHost;
    }

    /**
     * Argument for code 21, sent as "new_name".
     */
    private class ParamRename {
        String newName;

        IQimoResultListener callback;
    }

    /**
     * Shared by code 22, the skip setting, and code 36, where skip is the danmaku flag.
     */
    private class ParamSkip {
        boolean skip;

        IQimoResultListener callback;
    }

    /**
     * Shared by several codes. volume holds the volume for 26, a speed code for 35, an audio track
     * for 37, a position divided by 1000 for 41, and a vision id for 45.
     */
    private class ParamSetVolume {
        int volume;

        IQimoResultListener callbackHost;
    }

    /**
     * Shared by codes 42 and 44. value must be JSON object text.
     */
    private class ParamMsg {
        String value;

        IQimoResultListener callback;
    }

    /**
     * Argument for code 4. Both callbacks get the same connect result, each in its own post.
     */
    private class ParamCmdConnect {
        String uuid;

        IQimoResultListener callbackHost;

        IQimoResultListener callbackPlugin;
    }

    /**
     * Argument for code 10. x and y become offsetX and offsetY, and also pick the key code through
     * getDirection.
     */
    private class ParamCmdScroll {
        float x;

        float y;
    }

    /**
     * Argument for code 11. Only the sign of x picks the key code.
     */
    private class ParamCmdFling {
        float x;

        float y;
    }

    /**
     * Argument for code 12. forward picks the key code, and value is sent as the seek amount.
     */
    private class ParamCmdSeek {
        float value;

        boolean forward;
    }

    /**
     * Argument for code 13. In earphone mode up also decides the sign of the phone volume step.
     */
    private class ParamCmdVolume {
        boolean up;
    }

    private class QimoHandler extends Handler {
        /** LOG TAG */
        String TAG;

        /**
         * Runs one command per message, with the SDK calls made on this handler's thread. Every
         * listener callback is posted to mMainHandler, and exceptions thrown by a listener are
         * logged rather than rethrown.
         */
        public void handleMessage_(Message msg) {
            // mSDK and the living flag are read once, so the guard below tests one consistent pair
            // of values even if another thread changes them meanwhile.
            MediaControlPoint sdk = mSDK;
            boolean living = mIsServiceLiving.get();

            DlnaLog.logDebug(TAG, "handleMessage # qimo is " + (mEnabled ? "enabled" : "disabled")
                    + ", service " + (living ? "is" : "isn't") + " running, "
                    + "device " + mCurrentDeviceUUID + ", what=" + msg.what);

            // Every message is dropped here when there is no SDK, qimo is disabled or the service
            // is not running. No callback is posted on this path, so callers must not block
            // waiting for a result.
            if (sdk == null || !mEnabled || !living) {
                DlnaLog.logDebug(TAG, "handleMessage # ignore, enable=" + mEnabled + ", living="
                        + living + ", sdk=" + sdk);
                return;
            }

            // Shared by the request/reply cases below. It stays empty for commands that expect no
            // reply.
            String response = "";

            switch (msg.what) {
                // Codes 0 and 1 are accepted and do nothing. They do not reach the DLNA fallback
                // in default.
                case 0:
                case 1:
                    break;

                /**
                 * 搜索设备
                 */
                case 3: {
                    DlnaLog.logErrorMessage(TAG, "handleMessage # sdk.search() begin");
                    mSDK.search();
                    DlnaLog.logErrorMessage(TAG, "handleMessage # sdk.search() done");
                    break;
                }

                /**
                 * 连接设备
                 */
                case 4: {
                    // Any other argument type is ignored, and no callback is posted.
                    if (!(msg.obj instanceof ParamCmdConnect)) {
                        break;
                    }

                    // This is worked out from the previously connected device, before
                    // mCurrentDeviceUUID is overwritten. It decides whether that device's private
                    // service is unsubscribed after a successful switch.
                    boolean isCurrentDeviceTypeDongle = false;
                    // 连接设备时过滤之前已连接的小米box
                    String deviceUuid = mCurrentDeviceUUID;
                    // This stays null when mCastNotify is null. Neither the old uuid nor the new
                    // one is then treated as a MiSdk device.
                    Hashtable<String, QimoDevicesDescInPlugin> miSdkDevices = null;
                    if (mCastNotify != null) {
                        miSdkDevices = mCastNotify.getMiSdkDeviceList();
                    }

                    // A previous device found in the MiSdk list keeps the flag false, so it is
                    // never unsubscribed. With no previous device the else branch still probes
                    // with an empty uuid; the unsubscribe below needs a non-empty deviceUuid as
                    // well, so nothing is sent.
                    if (!TextUtils.isEmpty(deviceUuid) && miSdkDevices != null
                            && miSdkDevices.containsKey(deviceUuid)) {
                        // 如果当前连接是米家盒子，则不处理
                    } else {
                        Device currentDevice = find(deviceUuid);
                        int ucT = getTypeOfDevice(currentDevice);
                        DlnaLog.logDebug(TAG, "CMD_CONNECT usT " + ucT);
                        boolean isCurrentDeviceDongle = isDongle(ucT);

                        // A new box is handled like a dongle for private-service subscription, so
                        // either one sets the flag.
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

                    // An empty target uuid ends the command before either callback is posted, so
                    // neither the host nor the plugin hears back.
                    if (TextUtils.isEmpty(uuid)) {
                        break;
                    }

                    // A target listed among the MiSdk devices is looked up through the local
                    // MiShare device, not by its own uuid. Its type is fixed rather than read from
                    // the device.
                    boolean isNewMiShare = miSdkDevices != null && miSdkDevices.containsKey(uuid);

                    Device ndl;
                    int nsT;
                    boolean newIsDongle = false; //是否为dongle
                    boolean newIsNewBox = false; //是否为新盒子
                    // newIsDongle is taken from the Device object and newIsNewBox from its type.
                    // On the MiShare path both stay false, so a MiShare target is never
                    // subscribed.
                    if (!isNewMiShare) {
                        ndl = find(uuid);
                        nsT = getTypeOfDevice(ndl);

                        newIsDongle = isDongle(ndl);
                        newIsNewBox = isBox(nsT) && isNewDevice(nsT);

                    } else {
                        QimoDevicesDesc miLocalDevice = getLocalMiShareDevice();
                        if (miLocalDevice != null) {
                            ndl = find(miLocalDevice.uuid);
                            // The MiShare path always uses type 11. On success this becomes
                            // mCurrentDeviceType.
                            nsT = 11;
                        } else {
                            ndl = null;
                            // -1 is the same value mCurrentDeviceType starts with.
                            nsT = -1;
                        }
                    }
                    DlnaLog.logDebug(TAG, "CMD_CONNECT nsT " + nsT);

                    // The device IP is saved only when a Device object was found.
                    if(ndl != null) {
                        saveDeviceIpForBiSdk(ndl.getIpAddress());
                    }

                    DlnaLog.logDebug(TAG, "handleMessage # sdk.connect begin, "
                            + uuid + "/" + nsT);

                    // There are three routes: MiShare, DLNA by type, otherwise the Qimo SDK. ndl
                    // can be null on every route when the lookup found nothing.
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

                    // Success is judged by looking the device up again after setting it, not by
                    // anything the set call returns.
                    boolean connectSuccess = false;

                    // For MiShare the check uses the local MiShare device's uuid, but the
                    // requested uuid is what gets stored. If there is no local MiShare device, the
                    // result stays false and nothing is logged.
                    if (isNewMiShare) {
                        QimoDevicesDesc miLocalDevice = getLocalMiShareDevice();
                        if (miLocalDevice != null) {
                            connectSuccess = find(miLocalDevice.uuid) != null;
                            if (connectSuccess) {
                                // Current uuid and type change only on success. On failure the
                                // previous connection state is kept unchanged.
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

                    // Both callbacks are posted before the unsubscribe, subscribe and icon work
                    // below. They report only whether the device was found, not whether the
                    // subscription worked.
                    if (param.callbackHost != null) {
                        final boolean finalOk = connectSuccess;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DlnaLog.logDebug(TAG,
                                        "handleMessage # sdk.connect callbackHost");
                                // A throwing host callback is logged, so it cannot break the main
                                // thread's loop.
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

                    // deviceUuid still holds the previous uuid here. Reconnecting the same dongle
                    // or new box unsubscribes it and then subscribes it again.
                    if (connectSuccess) {
                        // 之前连接的是dongle或新盒子时，先退订其私有服务
                        if (!TextUtils.isEmpty(deviceUuid) && isCurrentDeviceTypeDongle) {
                            DlnaLog.logDebug(TAG,
                                    "handleMessage # sdk.connect, unsubscribe " + deviceUuid
                                            + "...");
                            boolean result = mSDK.unsubscribePrivateService(deviceUuid);
                            DlnaLog.logDebug(TAG, "handleMessage # sdk.connect, unsubscribe "
                                    + deviceUuid + ", result " + result);
                        }

                        // Video info is cleared before subscribing, so the new device's private
                        // service starts from an empty current video.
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
                                DlnaLog.logDebug(TAG,
                                        "handleMessage # sdk.connect, reset out-of-date videoinfo");
                                resetCurVideo();
                            }
                        }
                        // Cast icon events go out only for DLNA and MiShare connections. A Qimo
                        // connection sends none here.
                        if (isDLNADevice(mCurrentDeviceType)) {
                            int newIconState = getDlnaCastIconState();
                            mCastIconProcessor.sendCastIconResultEvent(newIconState);
                        }
                        if (isMiShareDevice(mCurrentDeviceType)) {
                            int newIconState = getMiShareDeviceIconState();
                            mCastIconProcessor.sendCastIconResultEvent(newIconState);
                        }

                        // The device-list broadcast is sent only after a successful connect.
                        sendBroadcastUpdateDevices("handleMessage # sdk.connect");
                    }
                    break;
                }

                /**
                 * 推送视频
                 */
                case 5: {
                    // Same push path as code 29, but with the local flag false.
                    cmdPushLogic(false, "push", msg);
                    break;
                }

                case 6: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.zoomIn begin");
                    // Single-byte command with no JSON body. No reply is read.
                    mSDK.sendMessage((byte) 114);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.zoomIn done");
                    break;
                }

                case 7: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.zoomOut begin");
                    mSDK.sendMessage((byte) 113);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.zoomOut done");
                    break;
                }

                /**
                 * 发送返回消息
                 */
                case 8: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.goBack begin");
                        // The stop command is tried only in earphone mode, because of the
                        // short-circuit. The transfer flag is cleared only if the stop reports
                        // success, and goback is sent in every case.
                        if (isEarphoneOn && sendMsgStopEar()) { // 是否为耳机模式，如果为耳机模式，则发送指令关闭
                            mIsInitEarphoneTransfer = false;
                        }

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("goback")
                                .key("value").value("").endObject();
                        // Control commands pair a JSON body with a byte key code. The reply is not
                        // read.
                        mSDK.sendMessage(cmdJson.toString(), (byte) 51, false);

                        DlnaLog.logDebug(TAG, "handleMessage # sdk.goBack done, value:51, json:"
                                + cmdJson.toString());

                        // The dongle check runs after goback is sent. Only a dongle loses its
                        // current video info on going back.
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
                case 9: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.menu begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("menu")
                                .key("value").value("").endObject();
                        mSDK.sendMessage(cmdJson.toString(), (byte) 52, false);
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
                case 10: {
                    if (!(msg.obj instanceof ParamCmdScroll)) {
                        break;
                    }

                    ParamCmdScroll param = (ParamCmdScroll) msg.obj;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.scroll begin");
                        JSONObject content = new JSONObject();
                        // Float offsets are widened to double, so 0.1f is written as
                        // 0.10000000149011612. A NaN or infinite value makes JSONObject throw; the
                        // catch below then skips sending.
                        content.put("offsetX", param.x).put("offsetY", param.y);
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("jump")
                                .key("value").value(content).endObject();
                        byte keyCmd = getDirection(param.x, param.y);
                        mSDK.sendMessage(cmdJson.toString(), (byte)keyCmd, false);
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
                case 11: {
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

                        int keyCmd;
                        // Only the sign of x picks the key code. Zero falls with the negative
                        // values, and velocityY does not affect the code.
                        if (param.x > 0) {
                            keyCmd = 58;
                        } else {
                            keyCmd = 57;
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
                case 12: {
                    if (!(msg.obj instanceof ParamCmdSeek)) {
                        break;
                    }

                    ParamCmdSeek param = (ParamCmdSeek) msg.obj;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.seek begin");
                        JSONStringer cmdJson = new JSONStringer();
                        // The float seek amount is widened to double the same way. NaN or infinity
                        // is rejected by JSONStringer, and nothing is sent.
                        cmdJson.object().key("type").value("control").key("control").value("seek")
                                .key("value").value(param.value).endObject();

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
                case 13: {
                    if (!(msg.obj instanceof ParamCmdVolume)) {
                        break;
                    }

                    ParamCmdVolume param = (ParamCmdVolume) msg.obj;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.volume begin");
                        // In earphone mode the phone's own volume moves by 2, for example 7
                        // becomes 9 or 5, and nothing is sent to the device. The break leaves the
                        // switch. Range limits are left to changeCurrentVolume.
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
                            break;
                        }

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("volume")
                                .key("value").value(param.up ? "1" : "-1").endObject();

                        int keyCmd;
                        if (param.up) {
                            keyCmd = 55;
                        } else {
                            keyCmd = 56;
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
                case 14: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.homescreen begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("home")
                                .key("value").value("").endObject();
                        mSDK.sendMessage(cmdJson.toString(), (byte) 49, false);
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
                case 15: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.click begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control").value("click")
                                .key("value").value("").endObject();
                        mSDK.sendMessage(cmdJson.toString(), (byte) 50, false);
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
                case 16: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.longpress begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("control").key("control")
                                .value("longpress").key("value").value("").endObject();
                        // Long press sends only the JSON body; unlike the other control commands,
                        // no byte key code is passed.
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
                case 17: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.ref wakeup begin");
                    // false wakes device refresh. Code 18 sends true to put it to sleep.
                    mSDK.NotifyDmcSleep(false);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.ref wakeup done");
                    break;
                }

                /**
                 * 设备刷新休眠
                 */
                case 18: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.ref sleep begin");
                    mSDK.NotifyDmcSleep(true);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.ref sleep done");
                    break;
                }

                /**
                 * 获取当前视频播放时间点
                 */
                case 19: {
                    if (!(msg.obj instanceof ParamGetPosition)) {
                        break;
                    }

                    final ParamGetPosition param = (ParamGetPosition) msg.obj;

                    boolean result = false;
                    int timestamp = 0;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.getposition begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("getposition")
                                .key("version").value("reserved").endObject();
                        // This form returns the device's reply, which is parsed for the position
                        // below.
                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        timestamp = parseTimestampFromResponse(response);
                        // A position of 0 counts as failure here, though it is still passed to the
                        // callback. The accurate seek below accepts 0.
                        result = timestamp > 0;
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.getposition done, send:"
                                    + cmdJson.toString() + ", receive: " + response);
                    } catch (Exception e) {
                        result = false;
                        DlnaLog.logException(TAG, "handleMessage # sdk.getposition ... catch exception ", e);
                    } finally {
                        // This runs from finally, so the callback is posted once whenever a
                        // listener and main handler exist, including after an exception (false,
                        // with the position reached so far).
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
                case 20: {
                    if (!(msg.obj instanceof ParamSeekAccurate)) {
                        break;
                    }

                    final ParamSeekAccurate param = (ParamSeekAccurate) msg.obj;

                    boolean result = false;
                    int position = 0;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.seek_accurate begin");
                        JSONObject content = new JSONObject();
                        // The timestamp is sent as a string, for example 90000 becomes "90000".
                        content.put("time_stamp", String.valueOf(param.timestamp));

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("seek").key("version").value("reserved");
                        cmdJson.key("value").value(content).endObject();

                        response = mSDK.sendMessage(cmdJson.toString(), true);

                        position = parseTimestampFromResponse(response);
                        // Any position of 0 or more counts as success, unlike the plain position
                        // query above.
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
                case 21: {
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

                        // A missing or malformed reply throws here and is caught, so the callback
                        // reports false.
                        JSONObject json = new JSONObject(response);

                        // The reply must be {"type":"result","value":{"result":<boolean>}}. Any
                        // other type leaves the result false.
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

                case 22: {
                    if (!(msg.obj instanceof ParamSkip)) {
                        break;
                    }

                    final ParamSkip param = (ParamSkip) msg.obj;

                    boolean skip = param.skip;
                    boolean result = false;

                    try {
                        JSONObject content = new JSONObject();
                        // The flag is sent as the string "true" or "false".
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

                        // When the device does not confirm, the callback gets the opposite of the
                        // request, that is the state before the request. For example, asking for
                        // true and failing reports (false, false).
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

                case 23: {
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
                        if (json.getString("type").equals("result")) {
                            // In this reply the "result" field carries the skip flag itself.
                            // Success is decided only by type being "result"; any other type
                            // reports (false, false).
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

                case 24: {
                    final ParamVideoList param = (ParamVideoList) msg.obj;

                    boolean result = false;

                    try {
                        JSONArray videoJsonArray = new JSONArray();

                        // Each list item becomes one playlist entry. The histroy field is sent
                        // under "history" and passCopyright under "open_for_oversea". Any
                        // exception while building reports false.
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
                        // The whole list is sent in one message, so playlist_complete is always
                        // "true".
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

                        // An empty reply is logged and reported as false without parsing.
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
                        // param is null-checked here before its callback is used.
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

                case 25: {
                    if (!(msg.obj instanceof ParamChangeResolution)) {
                        break;
                    }

                    final ParamChangeResolution param = (ParamChangeResolution) msg.obj;

                    boolean result = false;

                    try {
                        JSONObject content = new JSONObject();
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

                case 26: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume) msg.obj;

                    boolean result = false;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_volume begin");
                        JSONObject content = new JSONObject();
                        // The volume is sent as a decimal string.
                        content.put("volume", String.valueOf(param.volume));

                        JSONStringer cmdJson = new JSONStringer();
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

                case 27: {
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.stopPlayingForNewTV begin");
                        JSONObject musicInfo = new JSONObject();
                        // This request uses version "1.1", where the other requests use
                        // "reserved".
                        musicInfo.put("id", "4000");
                        musicInfo.put("action", "back");

                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("sync").key("control").value("action")
                                .key("version").value("1.1").key("value").value(musicInfo).endObject();

                        response = mSDK.sendMessage(cmdJson.toString(), true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.stopPlayingForNewTV done, send: "
                                + cmdJson.toString() + ", receive:" + response);

                        // Local session and video state are cleared, and the update broadcast,
                        // only when the parser reports success. A failure leaves the local state
                        // as it was.
                        if (!TextUtils.isEmpty(response)) {
                            JsonResponseParser parser = new JsonResponseParser(response);
                            if (parser.isSuccess()) {
                                // The session is cleared before the video info is reset, and the
                                // update is broadcast last, so listeners see the cleared state.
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
                case 28: {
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

                        // The video update is broadcast only when parseNotify accepts the reply.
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
                case 29: {
                    // Same push path as code 5, with the local flag true.
                    cmdPushLogic(true, "pushLocal", msg);
                    break;
                }

                // 查询离线缓存
                case 30: {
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

                        // Only JSONException is caught in this case. On that path no callback is
                        // posted.
                        String result = mSDK.sendMessage(jsonObject.toString(), true);
                        DlnaLog.logDebug(TAG, "offline query tv result:" + result);
                        JSONObject value = new JSONObject(result).optJSONObject("value");
                        QimoGeneralData data = new QimoGeneralData(new String[] {"result", "cache_state",
                                "cache_remain", "cache_length", "total_length", "session", "key"}).parseData(value.toString());
                        final boolean isResult = data.getBool("result", false);
                        final int cacheState = data.getInt("cache_state", -1);
                        final int cacheRemain = data.getInt("cache_remain", 0);
                        final long cacheLength = data.getLong("cache_length", 0);
                        final long totalLength = data.getLong("total_length", 0);
                        int cachePercent = 0;
                        // The percentage is computed only when both lengths are positive and the
                        // cache is smaller than the total. For example, 25000000 of 100000000
                        // gives 25. A fully cached item (equal lengths) or any zero length reports
                        // 0.
                        if (totalLength > 0 && cacheLength > 0 && totalLength > cacheLength) {
                            cachePercent = (int) (cacheLength * 1.0f / totalLength * 100);
                        }
                        final int finalCachePercent = cachePercent;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The instanceof check above rules out null, so callback needs no
                                // null check here.
                                callback.onQimoResult(new QimoActionOfflineQueryResult(isResult, cacheState,
                                        cacheRemain, finalCachePercent));
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }

                case 31:{
                    try {
                        // Codes 31, 33 and 34 only log. Nothing is sent and no callback is posted.
                        DlnaLog.logDebug(TAG, "handleMessage # earphone start begin");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 32: {
                    // listener may be null. That is checked inside the posted runnable.
                    final IQimoResultListener listener = (IQimoResultListener) msg.obj;
                    boolean result = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # earphone stop begin");
                        // The transfer flag is cleared only on a successful stop. The listener is
                        // still answered with the outcome either way.
                        result = sendMsgStopEar();
                        if (result) {
                            DlnaLog.logDebug(TAG, "Earphone # stop success");
                            mIsInitEarphoneTransfer = false;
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
                case 34:{
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # earphone request audio focus begin");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 33:{
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # earphone notifyForceSync begin");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case 35: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume)msg.obj;
                    boolean bResult = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_playSpeed begin");
                        JSONObject content = new JSONObject();
                        // The speed code in volume is converted by getFloatSpeedString before
                        // sending.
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
                case 36: {
                    if (!(msg.obj instanceof ParamSkip)) {
                        break;
                    }

                    final ParamSkip param = (ParamSkip)msg.obj;
                    boolean bResult = false;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_danmaku begin");
                        JSONObject content = new JSONObject();
                        // The danmaku flag is sent as the string form of skip.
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

                        QimoActionSkipResult result = new QimoActionSkipResult(param.skip, bResult);
                        if (param.callback != null) {
                            param.callback.onQimoResult(result);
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
                                        QimoActionSkipResult result = new QimoActionSkipResult(param.skip, finalResult);
                                        param.callback.onQimoResult(result);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
                case 37: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume)msg.obj;
                    boolean bResult = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.set_audioTrack begin");
                        JSONObject content = new JSONObject();
                        // The track value is sent as a decimal string.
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
                case 38: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking backward begin");
                    // Single-byte seeking command with no JSON and no reply. Codes 39 and 40 use
                    // the same form.
                    mSDK.sendMessage((byte) 59);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking backward done");

                    break;
                }
                case 39: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking forward begin");
                    mSDK.sendMessage((byte) 60);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking forward done");

                    break;
                }
                case 40: {
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking finish begin");
                    mSDK.sendMessage((byte) 61);
                    DlnaLog.logDebug(TAG, "handleMessage # sdk.seeking finish done");

                    break;
                }
                case 41: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume) msg.obj;
                    int position = param.volume;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.sync seeking begin");
                        // The value is divided by 1000 with integer truncation, for example 90500
                        // gives 90 and 999 gives 0.
                        mSDK.sendMessage((byte) 62, position / 1000);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.sync seeking done:" + position / 1000);
                    } catch (Exception e) {
                        DlnaLog.logException(TAG, "handleMessage # sdk.sync seeking ... catch exception ", e);
                    }

                    break;
                }

                case 42: {
                    if (!(msg.obj instanceof ParamMsg)) {
                        // Returning here has the same effect as break, since nothing follows the
                        // switch.
                        return;
                    }

                    final ParamMsg param = (ParamMsg) msg.obj;
                    boolean result = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.change danmaku setting begin");
                        JSONStringer cmdJson = new JSONStringer();
                        // param.value must be the text of a JSON object. Malformed text throws, is
                        // caught, and the callback reports false.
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
                        // Without a main handler the result is dropped and no callback fires.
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

                case 43: {
                    final IQimoResultListener listener = (IQimoResultListener) msg.obj;
                    boolean result = false;
                    String responseString = "";
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.get danmaku setting begin");
                        JSONStringer cmdJson = new JSONStringer();
                        cmdJson.object().key("type").value("getdanmakuconfig").key("control").value("unknown")
                                .key("version").value("reserved").endObject();
                        // On success the listener gets the whole raw reply string, not just the
                        // value object.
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

                case 44: {
                    if (!(msg.obj instanceof ParamMsg)) {
                        break;
                    }

                    final ParamMsg param = (ParamMsg) msg.obj;
                    boolean result = false;
                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.send danmaku begin");
                        JSONStringer cmdJson = new JSONStringer();
                        // param.value must be a JSON object string. A parse failure is caught and
                        // the callback reports false.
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

                case 45: {
                    if (!(msg.obj instanceof ParamSetVolume)) {
                        break;
                    }

                    final ParamSetVolume param = (ParamSetVolume)msg.obj;
                    // The projection mode is carried in the volume field and sent as "vision_id".
                    int projectionMode = param.volume;
                    boolean bResult = false;

                    try {
                        DlnaLog.logDebug(TAG, "handleMessage # sdk.change_view begin");
                        JSONObject content = new JSONObject();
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
                    // Every code not listed above lands here, 2 included. It goes to MiShare
                    // handling only when the MiSdk is initialised and the connected device is a
                    // smart box, and otherwise to DLNA. Exceptions are logged and dropped.
                    try {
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
    }
}
