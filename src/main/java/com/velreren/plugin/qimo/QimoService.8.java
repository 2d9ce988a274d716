package com.velreren.plugin.qimo;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import app.cast.CastDataCenter;
import cast.pingback.PingbackManager;
import cast.util.DlnaLog;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.velreren.plugin.qimo.pingback.QimoPingbackManager;
import com.velreren.plugin.qimo.pingback.QimoPingbackUtils;
import java.util.HashMap;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.velreren.context.QyContext;

public class QimoService extends Service {
    private static final String TAG = "Qimo.Service";

    private QimoThread mThread;

    private MediaControlPoint mSDK;

    private Handler mMainHandler;

    private final CastDataCenter mDataCenter = CastDataCenter.getInstance();

    private class QimoHandler extends Handler {
        static final int CMD_SYNC_SEEKING = 41;
        static final int CMD_VOLUME = 13;
        static final int CMD_WAKEUP = 17;
        static final int CMD_VIDEO_LIST = 24;
        static final int CMD_ZOOMIN = 6;
        static final int CMD_ZOOMOUT = 7;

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

        static final String TAG_PREFIX = "Qimo.SDKHandler";
        String TAG;

        public QimoHandler(Looper looper, String suffix) {
            super(looper);

            // Each handler instance logs under its own suffix, so several handlers can be told
            // apart in the log.
            TAG = TAG_PREFIX + "." + suffix;

            DlnaLog.logDebug(TAG, "constructor #");
        }

        /**
         * Only acts when msg.obj is a ParamCmdPush; any other payload is ignored with no callback.
         * Every path below reports to param.callbackHost exactly once.
         */
        private void cmdPushLogic(boolean isOffline, String cmdOp, Message msg) {
            if (msg.obj instanceof ParamCmdPush) {
                ParamCmdPush param = (ParamCmdPush) msg.obj;
                //record current device connect status
                boolean connectStatus = true;
                DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + ", param: " + param.toString());

                try {
                    final JSONObject jsonObject = new JSONObject();

                    jsonObject.put("timestamp", "" + System.currentTimeMillis());
                    jsonObject.put("history", "" + param.seekTime);

                    QimoDevicesDesc curDev = getConnectedDevice();
                    // With no connected device, nothing is sent: the caller gets code 200000 and
                    // the session is cleared before returning.
                    if (curDev == null) {
                        callBackPushVideoResult(param.callbackHost, 200000, "", cmdOp);
                        clearSession();

                        return;
                    }

                    DlnaLog.logError(TAG, "push in plugin, currentDevUuid:", curDev.uuid);
                    // Dongles receive the caller's platform as is. Other devices are reported as
                    // "lite_gphone", with the caller's platform moved to "platform_code".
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
                            // Splits the path at the last slash. For example, "/sdcard/v/a.mp4"
                            // gives url "/sdcard/v/" and fileName "/a.mp4". A path with no slash,
                            // or whose only slash is first, gets an empty offline_url.
                            int index = param.localVideoPath.lastIndexOf("/");
                            if (index > 0) {
                                String url = param.localVideoPath.substring(0, index + 1);
                                String fileName = param.localVideoPath.substring(index);

                                // The web server is started on the directory before the file
                                // address is requested from it.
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

                    // A negative v leaves the key out of the payload entirely.
                    if (param.v >= 0) {
                        jsonObject.put("v", param.v);
                    }

                    // Wraps the payload as {"type":"control","control":"pushvideo","value":{...}},
                    // with the JSON object nested rather than stringified.
                    JSONStringer js = new JSONStringer();
                    js.object().key("type").value("control")
                            .key("control").value("pushvideo")
                            .key("value").value(jsonObject)
                            .endObject();
                    final String cmd = js.toString();

                    // The device is read again after the command is built. If it is null here,
                    // nothing is sent, errorCode stays 0, and the session is cleared below.
                    QimoDevicesDescInPlugin dev = getConnectedDevice();
                    int devType = getConnectedDeviceType();
                    String ctype = getCurVideoCType();

                    DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + " begin, dev " + dev + ", cmd " + cmd + ", mSDK" + mSDK);
                    boolean success = false;
                    int errorCode = 0;
                    String errorDesc = "";
                    if (dev != null) {
                        long now = System.nanoTime();

                        String rsp = mSDK.sendMessage(cmd, true);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + " done, response " + rsp);

                        // Read again after the send so the log shows the device both before and
                        // after the call.
                        QimoDevicesDescInPlugin curDev2 = getConnectedDevice();
                        // Nanoseconds. Dividing by 1,000,000 gives ms, so 250,000,000 ns is logged
                        // as 250 ms.
                        long timeCost = System.nanoTime() - now;
                        // A plain "success" reply or a JSON reply that parses as success counts as
                        // success. A JSON result=false uses its own code, or 400004 when that code
                        // is 0. Other non-empty replies map by prefix to 400007–400012, or to
                        // 400005 when unknown. A null reply gives 400001 and "" gives 400002.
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
                                        errorCode = 400004;
                                        errorDesc = "";
                                    }
                                } else {
                                    if ("fail".equals(rsp)) {
                                        errorCode = 400007;
                                    } else if (rsp.startsWith("Device:")) {
                                        errorCode = 400008;
                                    } else if (rsp.startsWith("SendMessageAction:")) {
                                        errorCode = 400009;
                                    } else if (rsp.startsWith("Fail Device:")) {
                                        errorCode = 400010;
                                    } else if (rsp.startsWith("Fail Remove:")) {
                                        errorCode = 400011;
                                    } else if (rsp.startsWith("Exception:")) {
                                        errorCode = 400012;
                                    } else {
                                        errorCode = 400005;
                                    }
                                    errorDesc = "";
                                }
                            } else {
                                if (rsp == null) {
                                    errorCode = 400001;
                                } else if ("".equals(rsp)) {
                                    errorCode = 400002;
                                } else {
                                    errorCode = 400003;
                                }
                                errorDesc = "";
                            }
                           DlnaLog.logError(TAG, " errorCode is : ", String.valueOf(errorCode), ",response:", rsp);
                        }
                        DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + " done, " + (success ? "success" : "fail")
                            + ", " + (int) (timeCost / 1000000) + " ms"
                            + ", dev " + dev.toShortString() + "/" + (curDev2 == null ? "null" : curDev2.toShortString())
                            + ", response: " + rsp);

                        // The full code combines device type, the code above and the current
                        // ctype. The pingbacks below use it; the callback gets the raw errorCode.
                        String ecd = ToolsUtil.getFullErrorCode(devType, errorCode, ctype);
                        DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + ", pingback, devType=" + devType);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("aid", param.albumId);
                        map.put("tid", param.tvId);
                        map.put("c1", param.channelId);
                        map.put("stream", String.valueOf(param.res));
                        map.put("errorcode", ecd);

                        // Type is 1 for offline pushes, 3 when ctype is "3", and 0 otherwise.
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
                            setPluginIdConfig(mDataCenter.getCallerPackage());
                            setDeviceInfo(find(curDev.uuid));
                            saveVideoTitle(param.tvId, param.title);
                        } else {
                            connectStatus = false;
                        }
                        String deviceversion;
                        // A device version is reported only for dongles that are not PCs. For
                        // those, dev is cast to QimoDevicesDesc to read it.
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
                        // A viewId of -1 means no view, so the clip is identified by tvId.
                        statePingbackMap.put("clipid", param.viewId != -1 ? String.valueOf(param.viewId) : param.tvId);

                        addDevicesStatisticsToPingbackMap(statePingbackMap, true);

                        // When no full code was built, a default is derived from the protocol type
                        // and ctype. If the current ctype is empty, the pingback manager's ctype
                        // is used instead.
                        if (!TextUtils.isEmpty(ecd)) {
                            statePingbackMap.put("ecd", ecd);
                        } else {
                            if (TextUtils.isEmpty(ctype)) {
                                statePingbackMap.put("ecd", ToolsUtil.getDefaultErrorCode(ToolsUtil.getXytpByDeviceType(devType), QimoPingbackManager.getCtype()));
                            } else {
                                statePingbackMap.put("ecd", ToolsUtil.getDefaultErrorCode(ToolsUtil.getXytpByDeviceType(devType), ctype));
                            }
                        }

                        // Success sends pingback 1 with the send time in ms. It also sends
                        // pingback 4 with the ms elapsed since param.timestamp, but only when that
                        // timestamp is positive. Failure sends pingback 2 with the raw response.
                        if (success) {
                            map.put("ms", "" + (int) (timeCost / 1000000));
                            QimoPingbackManager.deliverPingback(1, map);

                            long ts = param.timestamp;
                            if (ts > 0) {
                                long spent = System.currentTimeMillis() - ts;
                                HashMap<String, String> map3 = new HashMap<>();
                                map3.put("spent", "" + spent);
                                QimoPingbackManager.deliverPingback(4, map3);
                            }
                            if ("player".equals(getPluginIdConfig())) {
                                QimoPingbackUtils.sendUsedTimePingback(dev, param.channelId, param.ctype, param.albumId, param.tvId, String.valueOf(param.res));
                            }

                            statePingbackMap.put("stat", "0");
                            statePingbackMap.put("ec", "");
                            statePingbackMap.put("errdes", "");
                            statePingbackMap.put("ucd", "");
                            statePingbackMap.put("upnpdesc", "");

                        } else {
                            map.put("errordesc", rsp);
                            QimoPingbackManager.deliverPingback(2, map);

                            statePingbackMap.put("stat", "1");
                            statePingbackMap.put("ec", "2");
                            statePingbackMap.put("errdes", rsp);
                            statePingbackMap.put("ucd", "");
                            statePingbackMap.put("upnpdesc", "");
                        }
                        PingbackManager.sendDeviceStatePingback(dev, statePingbackMap);

                        //老设备 写入内存
                        if (success && isOldDevice(devType)) {
                            DlnaLog.logDebug(TAG, "handleMessage # sdk." + cmdOp + ", set information for old device");
                            setCurVideoID(param.albumId, param.tvId);
                            setCurVideoState(1);
                        }

                    } else {
                        connectStatus = false;
                    }

                    // Reached on both success and failure once a device was found at the first
                    // check. errorCode is 0 on success and also when the second device read
                    // returned null.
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

                    // Any exception in building, sending or reporting is returned as 500001 with
                    // the exception text. This path does not clear the session.
                    int errorCode = 500001;
                    callBackPushVideoResult(param.callbackHost, errorCode, errorMsg, cmdOp);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Exceptions from handleMessage_ are logged and swallowed, so one bad message does not
            // end this handler's looper thread.
            try {
                DlnaLog.logDebug(TAG, "handleMessage" + QimoService.this.toString() + "#"
                        + " is mThreadRunning? " + (mThread == null ? false : mThread.isAlive()));

                handleMessage_(msg);

            } catch (Exception e) {
                DlnaLog.logDebug(TAG, "handleMessage # collect - exception: ", e);
            }
        }
    }
}
