/*
 * Sends playback commands to a MiShare renderer and reports their outcome to callers through
 * listeners. Each public command first checks that QimoService has a connected device. It then
 * posts a Message holding a command code and its listener to the shared Handler, and handleMessage
 * later performs the controller call inline and answers the listener. The controller is whatever
 * setCurrentMiShareDevice last built, so it must be set before queued commands execute, or they
 * answer 200000. Pushing a video also builds the JSON request body and fills two pingback maps
 * that describe the cast result.
 */
package com.velreren.plugin.qimo.misdk;

import app.cast.CastDataCenter;
import cast.pingback.PingbackManager;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.MiShareDmrController;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.velreren.baselib.utils.StringUtils;
import com.velreren.plugin.qimo.QimoDevicesDescInPlugin;
import com.velreren.plugin.qimo.QimoService;
import com.velreren.plugin.qimo.ToolsUtil;
import com.velreren.plugin.qimo.pingback.QimoPingbackManager;
import com.velreren.plugin.qimo.pingback.QimoPingbackUtils;

import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.Device;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionPositionResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.callbackresult.QimoActionVolumeResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.teldetix.video.qimo.parameterdata.QimoPushData;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MiShareService {
    private static final String TAG = MiShareService.class.getSimpleName();
    /**
     * Command codes carried in Message.what; handleMessage switches on them and returns false for
     * any what outside 201 to 210.
     */
    private static final int CMD_MISHARE_PUSHURL = 201;
    private static final int CMD_MISHARE_PLAY = 202;
    private static final int CMD_MISHARE_PAUSE = 203;
    private static final int CMD_MISHARE_STOP = 204;
    private static final int CMD_MISHARE_SEEK = 205;
    private static final int CMD_MISHARE_GETPOS = 206;
    private static final int CMD_MISHARE_SETVOLUME = 207;
    private static final int CMD_MISHARE_GETVOLUME = 208;
    private static final int CMD_MISHARE_GETSTATE = 209;
    private static final int CMD_MISHARE_CHANGERATE = 210;


    /**
     * Handler shared with the caller. Every command is queued here for handleMessage, and
     * getPosition and getState also query it to see whether a request of theirs is still pending.
     */
    private Handler mRefHandler;
    /**
     * Supplies the connection check, current-video bookkeeping, raw message sending for sync and
     * rate changes, and pingback statistics.
     */
    private QimoService mQimoService;
    /**
     * Controller for the current device, rebuilt or cleared by setCurrentMiShareDevice; while it
     * is null, every controller-based command answers its listener with 200000.
     */
    private MiShareDmrController mDMR;


    /**
     * Carries the push arguments through Message.obj, since a Message has only one object slot;
     * handleMessage checks the type with instanceof before unpacking it.
     */
    class MiShareParam {
        QimoPushData video;
        String deviceId;
        IQimoResultListener listener;

        MiShareParam(QimoPushData video, String deviceId, IQimoResultListener listener) {
            this.video = video;
            this.deviceId = deviceId;
            this.listener = listener;
        }
    }

    /**
     * Stores both collaborators only; no controller exists until setCurrentMiShareDevice is called
     * with a device.
     */
    public MiShareService(QimoService service, Handler handler) {
        mQimoService = service;
        mRefHandler = handler;
    }

    /**
     * Reads the raw code from a controller result, so each handleMessage case passes the device's
     * code to the listener unchanged.
     */
    private int errorCode(ActionResult result) {
        return result.getErrorCode();
    }

    /**
     * Returns true only for the five codes listed below and false for every other value.
     */
    private boolean checkShouldRepush(int errorCode) {
        switch (errorCode) {
            case 400082:
            case 400084:
            case 400086:
            case 400087:
            case 400088:
                return true;
            default:
                return false;
        }
    }

    /**
     * The listener must not be null, because it is called directly. When QimoService is missing or
     * reports no connected device, the failure 999999 is delivered at once on the calling thread,
     * and returning false stops the command from being queued.
     */
    private boolean isMiShareDeviceReady(@NonNull IQimoResultListener listener) {
        if (mQimoService == null || !mQimoService.hasConnectedDevice()) {
            listener.onQimoResult(new QimoActionStringResult(999999, "mishare no connected Device!"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Formats milliseconds as HH:MM:SS for the controller's seek call; negative input is logged
     * and becomes all zeros.
     */
    private String ms2str(long ms) {
        if (ms < 0) {
            DlnaLog.logWarning(TAG, "ms2str # " + ms);
            return "00:00:00";
        }

        // Integer division drops the sub-second remainder, so 3723999 ms becomes 3723 s.
        int second = (int) (ms / 1000);
        int[] parts = {0, 0, 0};
        // Fills parts from the right, taking mod 60 at each step: 3723 s gives seconds 3 and
        // leaves 62, then minutes 2 and leaves 1, then hours 1, which formats as "01:02:03". The
        // hours slot is also reduced mod 60.
        for (int idx = parts.length; idx > 0; idx--) {
            parts[idx - 1] = second % 60;
            second /= 60;
        }
        return String.format("%02d:%02d:%02d", parts[0], parts[1], parts[2]);
    }

    /**
     * Parses a colon-separated time back to milliseconds, reading the fields as base-60 digits
     * from the left, the reverse of ms2str.
     */
    private long str2ms(String time) {
        long value = 0;
        // The split runs outside the try, so only a field that fails to parse yields -1. An empty
        // string splits to one empty field, which fails to parse and so also gives -1.
        String[] parts = time.split(":");
        for (String part : parts) {
            // Shifts the running total one base-60 place before adding the next field:
            // "01:02:03.5" gives 1, then 62, then 3720 plus 3.5.
            value *= 60;
            try {
                // The compound assignment casts the float sum back to long and drops the fraction,
                // so the example above ends at 3723 and the method returns 3723000.
                value += Float.valueOf(part);
            } catch (Exception e) {
                DlnaLog.logThrowable(TAG, e);
                return -1;
            }
        }
        return 1000 * value;
    }

    /**
     * Produces "successful/errorCode/resultString", for example "true/0/OK", for the log lines in
     * handleMessage.
     */
    public String toString(@NonNull ActionResult result) {
        return result.isSuccessful() + "/" + result.getErrorCode() + "/" + result.getResultString();
    }

    /**
     * A null device clears the controller, so later commands answer 200000 instead of reaching the
     * previous device.
     */
    public void setCurrentMiShareDevice(Device dev) {
        if (dev != null) {
            mDMR = new MiShareDmrController(dev);
            DlnaLog.logInfo(TAG, "setCurrentMiShareDevice #  dev=", dev.toString());
        } else {
            mDMR = null;
        }
    }

    /**
     * A null video is logged and dropped without notifying the listener. Otherwise the tv and
     * album ids are recorded in QimoService before queueing, so they are already set while the
     * push itself is pending.
     */
    public void pushVideo(QimoPushData video, String deviceId, IQimoResultListener listener) {
        if (video == null) {
            DlnaLog.logErrorMessage(TAG, " pushVideo # video is null ");
            return;
        }
        if (isMiShareDeviceReady(listener)) {
            mQimoService.setCurVideoID(video.getTvId(), video.getAlbumId());
            // deviceId travels with the video because the controller's pushUrl call takes it as
            // its target.
            MiShareParam param = new MiShareParam(video, deviceId, listener);
            // Message.obtain takes a pooled Message targeted at mRefHandler, and sendMessage
            // appends it to that Handler's queue, so commands are handled in the order they were
            // issued.
            Message msg = Message.obtain(mRefHandler, CMD_MISHARE_PUSHURL, param);
            mRefHandler.sendMessage(msg);
        }
    }

    /**
     * Each simple command below follows the same pattern: readiness check, log, then queue with
     * the listener in Message.obj for handleMessage to answer.
     */
    public void play(IQimoResultListener listener) {
        if (isMiShareDeviceReady(listener)) {
            DlnaLog.logInfo(TAG, "play # ");
            mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_MISHARE_PLAY, listener));
        }
    }

    public void pause(IQimoResultListener listener) {
        if (isMiShareDeviceReady(listener)) {
            DlnaLog.logInfo(TAG, "pause # ");
            mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_MISHARE_PAUSE, listener));
        }
    }

    public void stop(IQimoResultListener listener) {
        if (isMiShareDeviceReady(listener)) {
            DlnaLog.logInfo(TAG, "stop # ");
            mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_MISHARE_STOP, listener));
        }
    }

    /**
     * seekto goes in arg1, and handleMessage reads it as milliseconds; arg2 is not read.
     */
    public void seek(int seekto, IQimoResultListener listener) {
        if (isMiShareDeviceReady(listener)) {
            DlnaLog.logInfo(TAG, "seek # " + seekto);
            mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_MISHARE_SEEK, seekto, -1, listener));
        }
    }

    public void getPosition(IQimoResultListener listener) {
        if (isMiShareDeviceReady(listener)) {
            // Coalesces polling: while a position request is still queued, a new one is dropped
            // and its listener is never called.
            if (mRefHandler.hasMessages(CMD_MISHARE_GETPOS)) {
                DlnaLog.logInfo(TAG, "getPosition # discard");
                return;
            }
            DlnaLog.logInfo(TAG, "getPosition # ");
            mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_MISHARE_GETPOS, listener));
        }
    }

    /**
     * The volume rides in arg1; arg2 is not read.
     */
    public void setVolume(int volume, IQimoResultListener listener) {
        if (isMiShareDeviceReady(listener)) {
            DlnaLog.logInfo(TAG, "setVolume # " + volume);
            Message msg = Message.obtain(mRefHandler, CMD_MISHARE_SETVOLUME, volume, 0, listener);
            mRefHandler.sendMessage(msg);
        }
    }

    public void getVolume(IQimoResultListener listener) {
        if (isMiShareDeviceReady(listener)) {
            DlnaLog.logInfo(TAG, "getVolume # ");
            mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_MISHARE_GETVOLUME, listener));
        }
    }

    /**
     * Uses the same coalescing as getPosition. handleMessage never calls this listener; the
     * request only sends a sync message through QimoService.
     */
    public void getState(IQimoResultListener listener) {
        if (isMiShareDeviceReady(listener)) {
            if (mRefHandler.hasMessages(CMD_MISHARE_GETSTATE)) {
                DlnaLog.logInfo(TAG, "getState # discard");
                return;
            }
            DlnaLog.logInfo(TAG, "getState # ");
            mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_MISHARE_GETSTATE, listener));
        }
    }

    /**
     * rate goes in arg1 and is later sent as the "res" value of a changeres control message.
     */
    public void changeRate(int rate, IQimoResultListener listener) {
        if (isMiShareDeviceReady(listener)) {
            DlnaLog.logInfo(TAG, "changeRate # ", rate);
            Message msg = Message.obtain(mRefHandler, CMD_MISHARE_CHANGERATE, rate, 0, listener);
            mRefHandler.sendMessage(msg);
        }
    }

    /**
     * Executes one command posted by the methods above and calls the controller inline. Returns
     * true for the ten known codes and false for anything else, so the caller can deal with other
     * messages. errorCode stays 0 unless a result or the no-controller path sets it.
     */
    public boolean handleMessage(Message msg) {
        DlnaLog.logDebug(TAG, "handleMessage # DMR=" + mDMR + ", msg=" + msg);
        int errorCode = 0;
        int spendMS = 0;
        switch (msg.what) {
            case CMD_MISHARE_PUSHURL:
                // Needs both a controller and a MiShareParam; otherwise the else branch answers
                // 200000 whenever it can find a listener.
                if (mDMR != null && msg.obj instanceof MiShareParam) {
                    MiShareParam param = (MiShareParam) msg.obj;

                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.pushUrl begin");
                    long begin = System.currentTimeMillis();
                    long end = 0;

                    QimoPushData video = param.video;
                    String deviceId = param.deviceId;

                    // Builds the value payload: "history" carries the seek position, and
                    // "timestamp" is the current time as a string.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("aid", video.getAlbumId());
                        data.put("tvid", video.getTvId());
                        data.put("res", video.getResolution());
                        data.put("title", video.getTitle());
                        data.put("history", video.getSeekMs());
                        data.put("auth", video.getAuth());
                        data.put("platform", video.getPlatform());
                        data.put("timestamp", System.currentTimeMillis() + "");

                        // Wraps the payload in an envelope with source, version, type "control"
                        // and control "pushvideo"; changeres below reuses the same envelope shape.
                        JSONStringer bodyData = new JSONStringer();
                        bodyData.object().key("source").value("iqiyi")
                                .key("version").value("1.0")
                                .key("type").value("control")
                                .key("control").value("pushvideo")
                                .key("value").value(data)
                                .endObject();

                        // A JSON error while building the request has already ended the case
                        // before this point, so in that case the listener gets no callback and no
                        // pingback is sent.
                        DlnaLog.logInfo(TAG, "handleMessage # MiShare.pushUrl cmd is ", bodyData.toString(), " deviceid is : ", deviceId);
                        // begin and end bracket only this call, so spendMS measures the controller
                        // round trip and excludes JSON building and pingback work.
                        ActionResult result = mDMR.pushUrl(bodyData.toString(), deviceId, MediaType.VIDEO);
                        end = System.currentTimeMillis();
                        DlnaLog.logInfo(TAG, "handleMessage # MiShare.pushUrl done, " + this.toString(result));

                        QimoDevicesDescInPlugin device = null;
                        if (mQimoService != null) {
                            device = mQimoService.getConnectedDevice();
                        }
                        DlnaLog.logErrorMessage(TAG, " ma is : ", ToolsUtil.getManufacturer(device), " video is : ", video.toString());

                        // The listener is answered before any pingback work starts, so that work
                        // cannot delay the callback.
                        errorCode = errorCode(result);
                        int deviceType = mQimoService.getConnectedDeviceType();
                        String cType = mQimoService.getCurVideoCType();

                        if (param.listener != null) {
                            ToolsUtil.doPushCallback(
                                    param.listener,
                                    deviceType,
                                    errorCode,
                                    result.getResultString(),
                                    cType);
                        }

                        // Combines device type, raw code and content type into one code; it feeds
                        // the "errorcode" value and, when non-empty, the "ecd" field.
                        String fullErrorCode = ToolsUtil.getFullErrorCode(deviceType, errorCode, cType);

                        /*
                         * Pingback when casting resources success/fail.
                         */
                        spendMS = (int) (end - begin);
                        boolean success = result.isSuccessful();
                        DlnaLog.logInfo(TAG, "handleMessage # MiShare.pushUrl, pingback, Successful="
                                + result.isSuccessful(), ", spentMS=" + spendMS);

                        // values goes to the push success or push failure pingback; deviceStateMap
                        // goes to the device state pingback that is sent at the end for both
                        // outcomes.
                        HashMap<String, String> values = new HashMap<>();
                        HashMap<String, String> deviceStateMap = new HashMap<>();

                        // args only used in pingback
                        values.put("c1", video.getChannelId());
                        values.put("stream", video.getResolution() + "");
                        values.put("aid", video.getAlbumId());
                        values.put("tid", video.getTvId());
                        values.put("psdetp", ToolsUtil.getPsdetpByType(device));
                        values.put("xytp", DeviceUtils.getSourceType(QimoPingbackManager.getPushSource()));
                        values.put("na", ToolsUtil.getName(device));
                        values.put("ma", ToolsUtil.getManufacturer(device));
                        values.put("type", cType);
                        values.put("errorcode", fullErrorCode);

                        mQimoService.addDevicesStatisticsToPingbackMap(values, false);// 都是qimo的map
                        // lldcheck is put after the statistics merge, so this value replaces any
                        // lldcheck the merge may have added.
                        values.put("lldcheck", mQimoService.getIsLldPingback());
                        deviceStateMap.put("fatherid", video.getAlbumId());
                        deviceStateMap.put("r", video.getTvId());
                        deviceStateMap.put("c1", video.getChannelId());
                        deviceStateMap.put("ra", video.getResolution() + "");
                        deviceStateMap.put("lldcheck", mQimoService.getIsLldPingback());
                        deviceStateMap.put("s2", video != null ? video.getRpage() : "");
                        deviceStateMap.put("s3", video != null ? video.getBlock() : "");
                        deviceStateMap.put("s4", video != null ? video.getRseat() : "");
                        deviceStateMap.put("ce", video != null ? video.getCe() : "");
                        deviceStateMap.put("redv", "");
                        deviceStateMap.put("ve", video != null ? video.getVe() : "");
                        // clipid prefers the view id unless it is -1, in which case the tv id is
                        // used; viewId 42 gives "42", and viewId -1 gives the tv id.
                        deviceStateMap.put("clipid", video != null ? (video.getViewId() != -1 ? String.valueOf(video.getViewId()) : video.getTvId()) : "");
                        // play_t falls back to QimoPingbackManager's content type when the service
                        // has none.
                        if (TextUtils.isEmpty(cType)) {
                            deviceStateMap.put("play_t", QimoPingbackManager.getCtype());
                        } else {
                            deviceStateMap.put("play_t", cType);
                        }
                        deviceStateMap.put("filefmt", "2");
                        // if errorcode is not null,use the errorcode
                        if (!TextUtils.isEmpty(fullErrorCode)) {
                            deviceStateMap.put("ecd", fullErrorCode);
                        } else {
                            // if contype is empty,use the ctype default
                            if (TextUtils.isEmpty(cType)) {
                                // Builds the default ecd from getXytpByDeviceType of the device
                                // type and the content type, with the same content-type fallback
                                // as play_t.
                                deviceStateMap.put("ecd", ToolsUtil.getDefaultErrorCode(ToolsUtil.getXytpByDeviceType(deviceType), QimoPingbackManager.getCtype()));
                            } else {
                                deviceStateMap.put("ecd", ToolsUtil.getDefaultErrorCode(ToolsUtil.getXytpByDeviceType(deviceType), cType));
                            }
                        }
                        mQimoService.addDevicesStatisticsToPingbackMap(deviceStateMap, true);

                        // On success the caller package becomes the plugin id config, the title is
                        // stored under the tv id, and the elapsed time joins the success pingback.
                        if (success) {
                            // This must run before the getPluginIdConfig check below, which
                            // therefore compares against the caller package set here.
                            mQimoService.setPluginIdConfig(CastDataCenter.getInstance().getCallerPackage());
                            mQimoService.saveVideoTitle(video.getTvId(), video.getTitle());

                            values.put("ms", "" + spendMS);
                            // Elapsed time is added only on success; failures report the error
                            // description fields instead.
                            QimoPingbackManager.deliverPingback(QimoPingbackManager.ACTION_QIMO_DELIVER_PUSHSUCCESS, values);

                            // qimo 个体播放时长的打点
                            if (("player").equals(mQimoService.getPluginIdConfig())) {
                                //如果是第三方投屏过来，是不会设置player的,所以不会打卡qimo的个体时长
                                QimoPingbackUtils.sendUsedTimePingback(device, video.getChannelId(), cType, video.getAlbumId(), video.getTvId(), video.getResolution() + "");
                            }

                            // Success fills the error fields with empty strings, so the device
                            // state record carries the same keys for both outcomes.
                            deviceStateMap.put("stat", "0");
                            deviceStateMap.put("ec", "");
                            deviceStateMap.put("errdes", "");
                            deviceStateMap.put("ucd", "");
                            deviceStateMap.put("upnpdesc", "");
                        } else {
                            // Failure marks stat 1 and ec 2, then splits the result string into
                            // description, UPnP code and UPnP description when all three markers
                            // are present.
                            deviceStateMap.put("stat", "1");
                            deviceStateMap.put("ec", "2");

                            /**
                             * 1st line: xxxx UpnpCode: xxxx UpnpDesc: xxxx
                             */
                            String errordesc;
                            String udc;
                            String upnpdesc;
                            String resultString = result.getResultString();
                            if (resultString.contains("1st line:")
                                    && resultString.contains(" UpnpCode:")
                                    && resultString.contains(" UpnpDesc:")) {
                                // Each piece keeps its marker: "1st line: 500 UpnpCode: 701
                                // UpnpDesc: busy" gives "1st line: 500", " UpnpCode: 701" and "
                                // UpnpDesc: busy".
                                errordesc = resultString.substring(resultString.indexOf("1st line:"), resultString.indexOf(" UpnpCode:"));
                                udc = resultString.substring(resultString.indexOf(" UpnpCode:"), resultString.indexOf(" UpnpDesc:"));
                                upnpdesc = resultString.substring(resultString.indexOf(" UpnpDesc:"));

                                // Each piece is UTF-8 encoded through StringUtils before it is
                                // stored in both maps.
                                errordesc = StringUtils.encodingUTF8(errordesc);
                                udc = StringUtils.encodingUTF8(udc);
                                upnpdesc = StringUtils.encodingUTF8(upnpdesc);

                                values.put("errordesc", errordesc);
                                values.put("ucd", udc);
                                values.put("upnpdesc", upnpdesc);

                                deviceStateMap.put("errdes", errordesc);
                                deviceStateMap.put("ucd", udc);
                                deviceStateMap.put("upnpdesc", upnpdesc);
                            } else {
                                // Without all three markers, the whole result string becomes the
                                // description and both UPnP fields stay empty.
                                values.put("errordesc", StringUtils.encodingUTF8(resultString));
                                values.put("ucd", "");
                                values.put("upnpdesc", "");

                                deviceStateMap.put("errdes", StringUtils.encodingUTF8(resultString));
                                deviceStateMap.put("ucd", "");
                                deviceStateMap.put("upnpdesc", "");
                            }
                            DlnaLog.logErrorMessage(TAG, "errorCode is : ", errorCode + " " + resultString);
                            // The failure pingback carries the same base values plus errordesc,
                            // ucd and upnpdesc.
                            QimoPingbackManager.deliverPingback(QimoPingbackManager.ACTION_QIMO_DELIVER_PUSHFAILEDSEND, values);
                        }

                        // data 上报
                        PingbackManager.sendDeviceStatePingback(device, deviceStateMap);
                    } catch (JSONException e) {
                        break;
                    }
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.pushUrl failed, with DMR=" + mDMR);
                    if (msg.obj instanceof MiShareParam) {
                        MiShareParam param = (MiShareParam) msg.obj;
                        if (param.listener != null) {
                            // Uses the same 200000 code as the other commands that have no
                            // controller; a message whose obj is not a MiShareParam gets no
                            // answer.
                            param.listener.onQimoResult(new QimoActionBaseResult(200000));
                        }
                    }
                }
                break;
            case CMD_MISHARE_PLAY:
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.play begin");
                    ActionResult result = mDMR.play();
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.play done, " + this.toString(result));
                    if (result.isSuccessful()) {
                        DlnaLog.logInfo(TAG, "handleMessage # MiShare.play setCurVideoState=1");
                        // Only a successful play records video state 1 in the service; the
                        // listener still receives the raw error code in either case.
                        mQimoService.setCurVideoState(1);
                    }
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.play failed, with DMR=null");
                    errorCode = 200000;
                }
                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                }
                break;
            case CMD_MISHARE_PAUSE:
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.pause begin");
                    // Pause reports its result but leaves the stored video state unchanged.
                    ActionResult result = mDMR.pause();
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.pause done, " + this.toString(result));
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.pause failed, with DMR=null");
                    errorCode = 200000;
                }
                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                }
                break;
            case CMD_MISHARE_STOP:
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.stop begin");
                    ActionResult result = mDMR.stop();
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.stop done, " + this.toString(result));
                    if (result.isSuccessful()) {
                        DlnaLog.logInfo(TAG, "handleMessage # MiShare.stop setCurVideoState=4");
                        // A successful stop records video state 4 in the service.
                        mQimoService.setCurVideoState(4);
                    }
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.stop failed, with DMR=null");
                    errorCode = 200000;
                }
                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                }
                break;
            case CMD_MISHARE_SEEK:
                // The try covers the controller call and the callback; any exception instead
                // answers the listener with -1.
                try {
                    if (mDMR != null) {
                        int position = msg.arg1;
                        // arg1 holds milliseconds, so 90000 becomes "00:01:30".
                        String timeStr = ms2str(position);
                        DlnaLog.logInfo(TAG, "handleMessage # MiShare.seek begin, " + position + ", " + timeStr);
                        ActionResult result = mDMR.seek(timeStr);
                        DlnaLog.logInfo(TAG, "handleMessage # MiShare.seek done, " + this.toString(result));
                        errorCode = errorCode(result);
                    } else {
                        DlnaLog.logInfo(TAG, "handleMessage # MiShare.seek failed, with DMR=null");
                        errorCode = 200000;
                    }
                    if (msg.obj instanceof IQimoResultListener) {
                        ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                    }
                } catch (Exception e) {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.seek, catch EXCEPTION: " + e.toString());
                    if (msg != null && msg.obj instanceof IQimoResultListener) {
                        ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(-1));
                    }
                }
                break;
            case CMD_MISHARE_GETPOS:
                // position stays 0 without a controller; with one, an unparsable result string
                // becomes -1 through str2ms.
                long position = 0;
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.getPosition begin");
                    ActionResult result = mDMR.getPosition();
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.getPosition done, " + this.toString(result));
                    errorCode = errorCode(result);
                    // The position is parsed regardless of errorCode, and the listener receives
                    // both values.
                    position = str2ms(result.getResultString());
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.getPosition failed, with DMR=null");
                    errorCode = 200000;
                }
                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(
                            new QimoActionPositionResult(errorCode, position));
                }
                break;
            case CMD_MISHARE_SETVOLUME:
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.setVolume begin, " + msg.arg1);
                    ActionResult result = mDMR.setVolume(msg.arg1);
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.setVolume done, " + this.toString(result));
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.setVolume failed, with DMR=null");
                    errorCode = 200000;
                }
                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                }
                break;
            case CMD_MISHARE_GETVOLUME:
                // volume remains -1 when there is no controller or the result string is not an
                // integer; the parse failure is only logged, and the error code still comes from
                // the result.
                int volume = -1;
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.getVolume begin");
                    ActionResult result = mDMR.getVolume();
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.getVolume done, " + this.toString(result));
                    String sVolume = result.getResultString();
                    try {
                        volume = Integer.parseInt(sVolume);
                    } catch (NumberFormatException e) {
                        DlnaLog.logWarning(TAG, "handleMessage # MiShare.getVolume done, catch EXCEPTION: " + e.toString());
                    }
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.getVolume failed, with DMR=null");
                    errorCode = 200000;
                }
                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(
                            new QimoActionVolumeResult(errorCode, volume));
                }
                break;
            case CMD_MISHARE_GETSTATE:
                // Sends a sync envelope through QimoService instead of the controller, so mDMR is
                // not checked. No listener is answered, and failures are only logged.
                try {
                    DlnaLog.logDebug(TAG, "handleMessage # MiShare.phoneSync begin");
                    JSONStringer bodyData = new JSONStringer();
                    bodyData.object().key("source").value("iqiyi")
                            .key("version").value("1.0")
                            .key("type").value("sync")
                            .endObject();

                    boolean bRet = mQimoService.sendMessageToMiShareDevice(bodyData.toString());
                    DlnaLog.logDebug(TAG, "handleMessage # MiShare.phoneSync done, send: " + bodyData.toString(), " result is : ", bRet);
                } catch (Exception e) {
                    DlnaLog.logException(TAG, "handleMessage # MiShare.phoneSync ... catch EXCEPTION ", e);
                }
                break;
            case CMD_MISHARE_CHANGERATE:
                // Stays false if building or sending throws, which makes the listener see 999999.
                boolean bSendSuccess = false;
                try {
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.changeRate begin");
                    JSONObject object = new JSONObject();
                    object.put("res", msg.arg1);

                    JSONStringer data = new JSONStringer();
                    data.object().key("source").value("iqiyi")
                            .key("version").value("1.0")
                            .key("type").value("control")
                            .key("control").value("changeres")
                            .key("value").value(object)
                            .endObject();

                    bSendSuccess = mQimoService.sendMessageToMiShareDevice(data.toString());
                    DlnaLog.logInfo(TAG, "handleMessage # MiShare.changeRate done,send " + data.toString());
                } catch (Exception e) {
                    DlnaLog.logException(TAG, "handleMessage # MiShare.changeRate ... catch EXCEPTION ", e);
                }

                if (msg.obj instanceof IQimoResultListener) {
                    IQimoResultListener listener = (IQimoResultListener) msg.obj;
                    // The code is 0 when QimoService reported the send as successful and 999999
                    // otherwise.
                    final int code = bSendSuccess ? 0 : 999999;
                    listener.onQimoResult(new QimoActionBaseResult(code));
                }
                break;
            default:
                // Unknown codes are logged and returned as unhandled.
                DlnaLog.logInfo(TAG, "handleMessage # ??? " + msg);
                return false;
        }
        return true;
    }
}
