/*
 * Turns MiSdk subscription callbacks into plugin device records, connection attempts and broadcast
 * events. Found devices become QimoDevicesDescInPlugin entries in a uuid-keyed table that
 * getMiSdkDeviceList exposes. Lost devices are removed from that table, and if the lost device is
 * the connected one, the service's current device is cleared. A TV notification is parsed from
 * JSON into a QimoVideoDesc and handed to the service; a change from the last recorded play state
 * also triggers a cast icon check. The NFC and voice paths connect by the device's uuid and
 * broadcast a push-video event only when the connection succeeds.
 */
package com.velreren.plugin.qimo.misdk;

import cast.util.DlnaLog;

import android.text.TextUtils;

import com.velreren.baselib.utils.NumConvertUtils;
import com.velreren.plugin.qimo.CastIconProcessor;
import com.velreren.plugin.qimo.QimoDevicesDescInPlugin;
import com.velreren.plugin.qimo.QimoEventSender;
import com.velreren.plugin.qimo.QimoService;
import com.xiaomi.misdk.CastDevInfo;
import com.xiaomi.misdk.ISubscriptionMiSdk;
import com.xiaomi.misdk.TDevReturnInfo;

import java.util.Hashtable;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.json.JSONArray;
import org.json.JSONObject;

public class CastNotify implements ISubscriptionMiSdk {
    private static final String IP_PREFIX = "192.";
    private static final String TAG = "CastNotify";
    /**
     * Supplies connection state, the current video and cast icon state computation, and receives
     * every parsed video update.
     */
    private QimoService mService;

    /**
     * MiSdk 搜索到的设备列表
     */
    private final Hashtable<String, QimoDevicesDescInPlugin> mMiSdkDeviceDescTable = new Hashtable<>();

    /**
     * CastIcon 状态更新时，流程更新
     */
    private boolean mIsCastIconCheck;
    /**
     * MisdkDevice 当前播放服务状态
     */
    private int mCurrentMiShareDeviceState = 5;

    public CastNotify(QimoService service) {
        mService = service;
    }

    /**
     * 修改CastIcon 状态
     *
     * @param state 下次状态变化时是否强制发送 CastIcon 状态
     */
    public void setIsCastIconCheck(boolean state) {
        // A one-shot flag: checkUpdateCastIconState reads it and then resets it to false on every
        // call, whether or not an event was sent.
        mIsCastIconCheck = state;
    }

    /**
     * 根据 MiSdk 设备信息生成设备描述
     *
     * @param device 当前设备信息
     * @return 设备
     */
    final private QimoDevicesDescInPlugin MiShareDevicesDescter(final CastDevInfo device) {
        // Every MiSdk device gets the same fixed type and icon name; only uuid, name and IP come
        // from the SDK record.
        String ip_addr = device.getmDeviceIp();
        QimoDevicesDescInPlugin devicesDesc = new QimoDevicesDescInPlugin();
        devicesDesc.uuid = device.getmDeviceId();
        devicesDesc.name = device.getmDeviceName();
        devicesDesc.type = 11;
        devicesDesc.devIconResName = "qimo_box";
        // A null or empty IP is stored unchanged, so a bare prefix is never produced.
        if (TextUtils.isEmpty(ip_addr)) {
            devicesDesc.ipAddr = ip_addr;
        } else {
            devicesDesc.ipAddr = IP_PREFIX + ip_addr;
        }
        return devicesDesc;
    }

    /**
     * CastIcon 状态更新
     */
    private void checkUpdateCastIconState(QimoVideoDesc oldVideo, QimoVideoDesc newVideo) {
        // Sends when forced by the flag, or when a previous video exists, the service does not
        // treat the new one as initial, and either state or title differs; e.g. old state 1 and
        // new state 2 with the same title sends.
        boolean isNeedSendState = mIsCastIconCheck || (oldVideo != null
                && !mService.isVideoInit(newVideo)
                && (oldVideo.state != newVideo.state || !TextUtils.equals(oldVideo.name, newVideo.name)));

        DlnaLog.logDebug(TAG, " checkUpdateCastIconState # mIsCastIconCheck:" + mIsCastIconCheck + ",currVideo!= null:"
                + (oldVideo != null) + ",!isVideoInit(newVideo):" + !mService.isVideoInit(newVideo));
        if (!isNeedSendState) {
            DlnaLog.logDebug(TAG, " checkUpdateQimoCastIconState # no need to send event");
        } else {
            int castIconState = mService.getQimoCastIconStateByVideo(newVideo);
            DlnaLog.logDebug(TAG, " checkUpdateQimoCastIconState # CastIcon state: ",
                    String.valueOf(castIconState));
            CastIconProcessor.getInstance().sendCastIconResultEvent(castIconState);
        }
        // Cleared on every call, so a forced send from setIsCastIconCheck applies to the next
        // check only.
        mIsCastIconCheck = false;
    }

    /**
     * 更新视频状态 比较状态
     */
    private boolean isMiShareDeviceStateChanged(int newState) {
        // The initial value 5 equals parseNotify's default play_state, so a first notification
        // without play_state does not count as a change.
        return mCurrentMiShareDeviceState != newState;
    }

    /**
     * 解析视频状态 设备通知
     */
    private boolean parseNotify(String status) {
        // Returns true only after the video reached the service; any JSON error, such as a missing
        // "value" object or a non-integer in res_list, is caught and logged, and the method
        // returns false.
        try {
            DlnaLog.logDebug(TAG, "parseNotify # receive: " + status);
            if (TextUtils.isEmpty(status)) {
                DlnaLog.logWarning(TAG, "parseNotify # empty message, ignore");
                return false;
            }

            //未知的消息类型
            JSONObject json = new JSONObject(status);
            String type = json.optString("type", "");
            DlnaLog.logDebug(TAG, "parseNotify # type=" + type);
            // Only messages of type "sync" carry playback data; every other type is rejected
            // before "value" is read.
            if (!type.equals("sync")) {
                DlnaLog.logWarning(TAG, "parseNotify # is NOT notify message, ignore");
                return false;
            }

            //取得分辨率信息
            JSONObject value = json.getJSONObject("value");
            QimoVideoDesc video = new QimoVideoDesc();
            video.albumId = value.optString("aid", "");
            video.tvId = value.optString("tvid", "");

            String res = value.optString("res", "");
            if (!TextUtils.isEmpty(res)) {
                // Integer.MIN_VALUE is given to NumConvertUtils.toInt as its default value.
                video.resolution = NumConvertUtils.toInt(res, Integer.MIN_VALUE);
            } else {
                DlnaLog.logWarning(TAG, "parseNotify # res is null");
            }

            String res_list = value.optString("res_list", "");
            if (!TextUtils.isEmpty(res_list)) {
                // res_list holds a JSON array inside a string, so it is parsed a second time; each
                // element goes through getInt, so one bad entry aborts the whole notification.
                JSONArray resArray = new JSONArray(res_list);
                for (int i = 0; i < resArray.length(); i++) {
                    DlnaLog.logWarning(TAG, "parseNotify # res_list res is :", resArray.getInt(i));
                    video.allResolution.add(resArray.getInt(i));
                }
            }

            video.name = value.optString("title", "");

            // A missing play_state defaults to 5 and a missing play_duration to -1.
            video.state = value.optInt("play_state", 5);
            video.duration = value.optInt("play_duration", -1);

            String device_id = value.optString("device_id", "");
            //检查消息是不是属于当前connected设备，不是则修改播放状态
            if (TextUtils.isEmpty(device_id) || !TextUtils.equals(device_id, mService.getConnectedDeviceUUID())) {
                video.state = 4;
                DlnaLog.logDebug(TAG, "parseNotify # message is not current device return uuid is : ",
                        device_id, " current uuid is : ", mService.getConnectedDeviceUUID());
            }

            DlnaLog.logDebug(TAG, "parseNotify # ok, " + video.toString());
            // The new state is recorded first. The icon check then compares the service's current
            // video with the parsed one, which only works because it runs before
            // updateVideoFromMiShareDeviceNotify replaces that video.
            if (isMiShareDeviceStateChanged(video.state)) {
                updateCurrentMiShareDeviceState(video.state);
                checkUpdateCastIconState(mService.getVideoOfDevices(), video);
            }
            // Runs for every successfully parsed message, even when the state has not changed.
            mService.updateVideoFromMiShareDeviceNotify(video);
            return true;
        } catch (Exception e) {
            DlnaLog.logThrowable(TAG, e);
        }
        DlnaLog.logDebug(TAG, "parseNotify # parser is false ");
        return false;
    }

    @Override
    public void onDeviceFound(CastDevInfo castDevInfo) {
        if (null == castDevInfo) {
            DlnaLog.logDebug(TAG, " onDeviceFound device is null ");
        } else {
            DlnaLog.logDebug(TAG, " onDeviceFound device name is : ", castDevInfo.getmDeviceName());
            DlnaLog.logDebug(TAG, " onDeviceFound device ip is : ", castDevInfo.getmDeviceIp());
            DlnaLog.logDebug(TAG, " onDeviceFound device uuid is : ", castDevInfo.getmDeviceId());
            QimoDevicesDesc devicesDesc = MiShareDevicesDescter(castDevInfo);
            // Keyed by uuid, so a device found again replaces its earlier entry. The cast back
            // succeeds because MiShareDevicesDescter always builds a QimoDevicesDescInPlugin.
            mMiSdkDeviceDescTable.put(devicesDesc.uuid, (QimoDevicesDescInPlugin) devicesDesc);
            // The connection is requested with the service's device config value rather than the
            // found device's id. Its result is only logged, and the device-list broadcast below is
            // sent without waiting for it.
            mService.connectByUUID4Plugin(mService.getQimoDeviceConfig(), new IQimoResultListener() {
                @Override
                public void onQimoResult(QimoActionBaseResult result) {
                    DlnaLog.logDebug(TAG, " onDeviceFound connect device result is ", result.isSuccess());
                }
            });
            sendBroadcastUpdateDevices("CastNotify.onDeviceFound");
        }
    }

    @Override
    public void onDeviceLost(CastDevInfo castDevInfo) {
        if (null == castDevInfo) {
            DlnaLog.logDebug(TAG, " onDeviceLost device is null ");
        } else {
            DlnaLog.logDebug(TAG, " onDeviceLost device name is : ", castDevInfo.getmDeviceName());
            DlnaLog.logDebug(TAG, " onDeviceLost device ip is : ", castDevInfo.getmDeviceIp());
            DlnaLog.logDebug(TAG, " onDeviceLost device uuid is : ", castDevInfo.getmDeviceId());
            // Ids never recorded by onDeviceFound are ignored, and no broadcast is sent for them.
            if (!mMiSdkDeviceDescTable.containsKey(castDevInfo.getmDeviceId())) {
                return;
            }
            mMiSdkDeviceDescTable.remove(castDevInfo.getmDeviceId());

            String uuid = mService.getConnectedDeviceUUID();
            // Both the current uuid and the MiShare current device are cleared, so the service no
            // longer refers to the lost device.
            if (null != uuid && uuid.equals(castDevInfo.getmDeviceId())) {
                mService.setCurrentDeviceUUID(null);
                mService.miShareSetCurrentDevice(null);
            }
            sendBroadcastUpdateDevices("CastNotify.onDeviceLost");
        }
    }

    @Override
    public void onNfcDeviceFound(CastDevInfo castDevInfo) {
        // NFC discovery is acted on only while the service reports the player page as entered;
        // otherwise it is just logged.
        if (null == castDevInfo || !mService.getIsEnterPlayerPage()) {
            DlnaLog.logDebug(TAG, " onNfcDeviceFound # castDevInfo is null or is not in player page ,"
                    + mService.getIsEnterPlayerPage());
            return;
        }
        DlnaLog.logDebug(TAG, " onNfcDeviceFound device name is : ", castDevInfo.getmDeviceName());
        DlnaLog.logDebug(TAG, " onNfcDeviceFound device uuid is : ", castDevInfo.getmDeviceId());
        DlnaLog.logDebug(TAG, " onNfcDeviceFound device ip is : ", castDevInfo.getmDeviceIp());

        // Connects using the NFC device's own id; "mi_nfc" tags the push-video broadcast, which is
        // sent only when the result is non-null and successful.
        mService.connectByUUID4Plugin(castDevInfo.getmDeviceId(), new IQimoResultListener() {
            @Override
            public void onQimoResult(QimoActionBaseResult result) {
                if (null != result && result.isSuccess()) {
                    DlnaLog.logDebug(TAG, " onNfcDeviceFound connect device success ");
                    sendPushVideo("mi_nfc");
                } else {
                    DlnaLog.logDebug(TAG, " onNfcDeviceFound connect device failed ");
                }
            }
        });
    }

    /**
     * Returns the live table, not a copy, so callers see later additions and removals; Hashtable
     * synchronizes each single operation.
     */
    public Hashtable<String, QimoDevicesDescInPlugin> getMiSdkDeviceList() {
        return mMiSdkDeviceDescTable;
    }

    @Override
    public void onNotifyCurrentCastMirror() {
        DlnaLog.logDebug(TAG, " onNotifyCurrentCastMirror # ");
    }

    @Override
    public void onNotifyFromTV(TDevReturnInfo tDevReturnInfo) {
        if (null == tDevReturnInfo) {
            DlnaLog.logDebug(TAG, "onNotifyFromTV # tDevReturnInfo is null ");
            return;
        }
        DlnaLog.logDebug(TAG, " onNotifyFromTV response is : ", tDevReturnInfo.gettDevReturnInfo());
        DlnaLog.logDebug(TAG, " onNotifyFromTV platform is : ", tDevReturnInfo.getPlatform());
        DlnaLog.logDebug(TAG, " onNotifyFromTV version is : ", tDevReturnInfo.getVersion());

        // The update-video broadcast follows only a successful parse, after the service already
        // holds the new video.
        if (parseNotify(tDevReturnInfo.gettDevReturnInfo())) {
            sendUpdateVideo();
        }
    }

    @Override
    public void onXiaoAiDeviceFound(CastDevInfo castDevInfo) {
        if (null == castDevInfo || !mService.getIsEnterPlayerPage()) {
            DlnaLog.logDebug(TAG, " onXiaoAiDeviceFound # castDevInfo is null or is not in player page ,"
                    + mService.getIsEnterPlayerPage());
            return;
        }
        DlnaLog.logDebug(TAG, " onXiaoAiDeviceFound device name is : ", castDevInfo.getmDeviceName());
        DlnaLog.logDebug(TAG, " onXiaoAiDeviceFound device ip is : ", castDevInfo.getmDeviceIp());
        DlnaLog.logDebug(TAG, " onXiaoAiDeviceFound device uuid is : ", castDevInfo.getmDeviceId());

        // Mirrors the NFC path, but waits for the voice-triggered device and tags the push with
        // "mi_voice".
        mService.connectByUUID4Plugin(castDevInfo.getmDeviceId(), new IQimoResultListener() {
            @Override
            public void onQimoResult(QimoActionBaseResult result) {
                if (null != result && result.isSuccess()) {
                    DlnaLog.logDebug(TAG, " onXiaoAiDeviceFound connect device success ");
                    sendPushVideo("mi_voice");
                } else {
                    DlnaLog.logDebug(TAG, " onXiaoAiDeviceFound connect device failed ");
                }
            }
        });
    }

    public void sendPushVideo(String where) {
        DlnaLog.logDebug(TAG, "sendPushVideo # where is : ", where);
        // Broadcast kinds differ only by the first QimoBroadcastData argument; "where" records
        // which path sent the event.
        QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(4, where));
    }

    private void sendBroadcastUpdateDevices(String where) {
        DlnaLog.logDebug(TAG, "send broadcast # devices sendList first from " + where);
        QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(1, where));
    }

    private void sendUpdateVideo() {
        DlnaLog.logDebug(TAG, "sendUpdateVideo # ");
        QimoEventSender.sendBroadcastEvent(new QimoBroadcastData(5, ""));
    }


    /**
     * Holds the state that isMiShareDeviceStateChanged compares against; parseNotify calls this
     * before running the icon check.
     */
    public void updateCurrentMiShareDeviceState(int newStat) {
        mCurrentMiShareDeviceState = newStat;
    }

}
