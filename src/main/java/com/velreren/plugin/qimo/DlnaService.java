/*
 * Sends cast commands to a DLNA renderer through a queue of Handler messages. Each public dlna*
 * method first asks QimoService for a connected device, and answers the listener at once when
 * there is none. A private helper then records playback fields and posts a Message whose what is
 * one of the CMD_DLNA_* codes and whose obj is the listener or a DlnaParam. handleMessage runs the
 * matching synchronous StdDmrController call, converts time and state strings, and reports through
 * the listener; pushes also build and send pingback maps. setCurrentDlnaDevice must supply the
 * controller first, or every command reports the default error code.
 */
package com.velreren.plugin.qimo;

import cast.util.DlnaLog;
import app.cast.CastDataCenter;
import cast.pingback.PingbackManager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.StdDmrController;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.StdDmrControllerFactory;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.velreren.baselib.utils.StringUtils;
import com.velreren.plugin.qimo.pingback.QimoPingbackManager;
import com.velreren.plugin.qimo.pingback.QimoPingbackUtils;

import java.util.HashMap;

import org.cybergarage.upnp.Device;
import org.teldetix.video.qimo.businessdata.CastVideoState;
import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionPositionResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStateResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.callbackresult.QimoActionVolumeResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.teldetix.video.qimo.parameterdata.QimoPushData;

public class DlnaService {

    private static final String TAG = "Qimo.Service.dlna";

    /**
     * Values of Message.what shared by the posting helpers and the switch in handleMessage; a code
     * outside 101..110 makes handleMessage return false.
     */
    static final int CMD_DLNA_PUSHURL = 101;
    static final int CMD_DLNA_PLAY = 102;
    static final int CMD_DLNA_PAUSE = 103;
    static final int CMD_DLNA_STOP = 104;
    static final int CMD_DLNA_SEEK = 105;
    static final int CMD_DLNA_GETPOS = 106;
    static final int CMD_DLNA_SETVOLUME = 107;
    static final int CMD_DLNA_GETVOLUME = 108;
    static final int CMD_DLNA_GETSTATE = 109;
    static final int CMD_DLNA_GETMEDIAURI = 110;

    /**
     * Handler supplied by the owner. The helpers only post to it, and getPosition and getState
     * query its queue to drop duplicate requests.
     */
    private Handler mRefHandler;

    /**
     * Controller for the current renderer, replaced by setCurrentDlnaDevice; while it is null each
     * command takes its no-controller branch.
     */
    private StdDmrController mDMR;

    /**
     * Details of the last pushed video. pushUrl writes them and stop clears them on the caller's
     * side, and handleMessage reads them later when building state results and pingbacks.
     */
    private String mVideoPath;
    private String mVideoTitle;
    private String mRate;
    /**
     * aid and tid receive the album id and the tv id that dlnaPushUrl passes through pushUrl.
     */
    private String aid;
    private String tid;
    private String mChannelId;

    /**
     * Duration in ms. -1 marks it unknown, so the next state query fetches it from the renderer; a
     * failed parse in str2ms also leaves it at -1.
     */
    private long mVideoDuration;

    /**
     * When true, the next successful state query refreshes the cast icon even if the state did not
     * change; handleMessage clears it after that refresh.
     */
    private boolean mIsCastIconCheck;

    /**
     * Last state seen by a state query, in toState's codes. It starts at 5, the value toState
     * gives for TRANSITIONING and unknown strings, so such a first reply counts as unchanged.
     */
    private int mCurrentDlnaState = 5;

    private QimoService mQimoService;

    /**
     * Last object given to dlnaPushVideo. Its rpage, block, rseat, ce, ve and view id fill the
     * device state pingback, and stop does not clear it.
     */
    private QimoPushData video;

    /**
     * Keeps the service used for readiness checks, video state and pingbacks, and the handler to
     * which all commands are posted.
     */
    public DlnaService(QimoService service, Handler ref) {
        mQimoService = service;
        mRefHandler = ref;
    }

    /**
     * Formats a result as success/errorCode/resultString for log lines; for example, a failed call
     * with code 400085 and text X gives false/400085/X.
     */
    public String toString(@NonNull ActionResult result) {
        return result.isSuccessful() + "/" + result.getErrorCode() + "/" + result.getResultString();
    }

    /**
     * Parses an h:m:s style time into milliseconds by multiplying by 60 at each part. "01:02:03.5"
     * gives 1, then 62, then (long)3723.5 = 3723, and times 1000 that is 3723000, so fractions of
     * a second are dropped. Any part that Float cannot parse yields -1.
     */
    private long str2ms(String str) {
        long millis = 0;
        String[] arr = str.split(":");

        try {
            for (String s : arr) {
                millis = (long) (millis * 60 + Float.valueOf(s));
            }
            millis *= 1000;
        } catch (Exception ignored) {
            DlnaLog.logThrowable(TAG, ignored);
            millis = -1;
        }

        return millis;
    }

    /**
     * Formats milliseconds as HH:MM:SS for the seek command, filling seconds, minutes and hours
     * from right to left. 3723000 gives 3723 s, which splits into 3 s, 2 min and 1 h, so the
     * result is "01:02:03". Negative input is logged and sent as zero, and integer division drops
     * sub-second remainders.
     */
    private String ms2str(long ms) {
        if (ms < 0) {
            DlnaLog.logWarning(TAG, "ms2str # " + ms);
            return "00:00:00";
        }

        int all = (int) (ms / 1000);
        int[] arr = new int[]{0, 0, 0};
        for( int i = 3; i > 0; i--) {
            arr[i - 1] =  all % 60;
            all /= 60;
        }
        return String.format("%02d:%02d:%02d", arr[0], arr[1], arr[2]);
    }

    /**
     * Maps a UPnP transport state string to the numeric state used in CastVideoState and
     * mCurrentDlnaState. Any string not listed falls back to 5, the same value as TRANSITIONING.
     */
    private int toState(String str) {
        int state;
        switch (str) {
            case "PLAYING":
                state = 1;
                break;
            case "PAUSED_PLAYBACK":
                state = 2;
                break;
            case "STOPPED":
                state = 4;
                break;
            case "NO_MEDIA_PRESENT":
                state = 3;
                break;
            case "TRANSITIONING":
                state = 5;
                break;
            default:
                state = 5;
                break;
        }

        DlnaLog.logInfo(TAG, "toState # " + str + " -> " + state);
        return state;
    }

    private int errorCode(ActionResult result) {
        return result.getErrorCode();
    }

    /**
     * Error codes for which handleMessage retries a push exactly once; any other code is not
     * retried.
     */
    private boolean checkShouldRepush(int errorCode){
        switch (errorCode){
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
     * Stores the new video's details and resets the duration to -1 so the next state query reloads
     * it. It then posts CMD_DLNA_PUSHURL with a DlnaParam carrying the URL, title, ids and
     * listener. A null title becomes an empty string both in the field and in the param.
     */
    private void pushUrl(String path, String title, String rate, String aid, String tid, String channelId, IQimoResultListener listener) {
        DlnaLog.logInfo(TAG, "pushUrl # " + path + ", " + title + ", " + rate);
        mVideoPath = path;
        mVideoTitle = (title == null ? "" : title);
        mRate = rate;
        mVideoDuration = -1;
        this.aid = aid;
        this.tid = tid;
        this.mChannelId = channelId;

        DlnaParam param = new DlnaParam(path, mVideoTitle, aid, tid, listener);
        Message msg = Message.obtain(mRefHandler, CMD_DLNA_PUSHURL, param);
        mRefHandler.sendMessage(msg);
    }

    private void play(IQimoResultListener listener) {
        DlnaLog.logInfo(TAG, "play # ");
        mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_DLNA_PLAY, listener));
    }

    private void pause(IQimoResultListener listener) {
        DlnaLog.logInfo(TAG, "pause # ");
        mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_DLNA_PAUSE, listener));
    }

    /**
     * Clears the stored video details before posting, so a state query handled after this reports
     * an empty path, title and rate even if the renderer has not stopped yet.
     */
    private void stop(IQimoResultListener listener) {
        DlnaLog.logInfo(TAG, "stop # ");
        mVideoPath = "";
        mVideoTitle = "";
        mRate = "";
        mVideoDuration = -1;
        mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_DLNA_STOP, listener));
    }

    /**
     * The position travels in arg1; arg2 is set to -1 and the handler does not read it.
     */
    private void seek(int ms, IQimoResultListener listener) {
        DlnaLog.logInfo(TAG, "seek # " + ms);
        mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_DLNA_SEEK, ms, -1, listener));
    }

    /**
     * Drops the request if a CMD_DLNA_GETPOS message is still queued. The dropped listener is
     * never called, so callers that poll faster than the renderer answers get only one reply per
     * queued request.
     */
    private void getPosition(IQimoResultListener listener) {
        if (mRefHandler.hasMessages(CMD_DLNA_GETPOS)) {
            DlnaLog.logInfo(TAG, "getPosition # discard");
        } else {
            DlnaLog.logInfo(TAG, "getPosition # ");
            mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_DLNA_GETPOS, listener));
        }
    }

    /**
     * The volume travels in arg1 and is passed unchanged to the controller.
     */
    private void setVolume(int vol, IQimoResultListener listener) {
        DlnaLog.logInfo(TAG, "setVolume # " + vol);
        Message msg = Message.obtain(mRefHandler, CMD_DLNA_SETVOLUME, vol, 0, listener);
        mRefHandler.sendMessage(msg);
    }

    private void getVolume(IQimoResultListener listener) {
        DlnaLog.logInfo(TAG, "getVolume # ");
        Message msg = Message.obtain(mRefHandler, CMD_DLNA_GETVOLUME, listener);
        mRefHandler.sendMessage(msg);
    }

    /**
     * Same duplicate rule as getPosition: while a CMD_DLNA_GETSTATE message is still queued, the
     * new listener is dropped without a callback.
     */
    private void getState(IQimoResultListener listener) {
        if (mRefHandler.hasMessages(CMD_DLNA_GETSTATE)) {
            DlnaLog.logInfo(TAG, "getState # discard");
        } else {
            DlnaLog.logInfo(TAG, "getState # ");
            mRefHandler.sendMessage(Message.obtain(mRefHandler, CMD_DLNA_GETSTATE, listener));
        }
    }

    private void getVideoUri(IQimoResultListener listener) {
        DlnaLog.logInfo(TAG, "getDlnaVideoUri # ");
        Message msg = Message.obtain(mRefHandler, CMD_DLNA_GETMEDIAURI, listener);
        mRefHandler.sendMessage(msg);
    }

    /**
     * Compares against the baseline recorded by updateCurrentDlnaState; handleMessage uses the
     * answer to decide whether to refresh the cast icon.
     */
    private boolean isDlnaStateChanged(int state) {
        return mCurrentDlnaState != state;
    }

    /**
     * Requires a service with a connected device. Otherwise the listener, which must therefore be
     * non-null, gets a string result with code 999999 at once and nothing is queued.
     */
    private boolean isDlnaReady(@NonNull IQimoResultListener listener) {
        boolean ready = mQimoService != null && mQimoService.hasConnectedDevice();
        if (!ready) {
            listener.onQimoResult(new QimoActionStringResult(999999, "Dlna no connected Device!"));
        }
        return ready;
    }

    /**
     * Sets the baseline that isDlnaStateChanged compares against; handleMessage calls it after
     * successful state queries.
     */
    public void updateCurrentDlnaState(int state) {
        DlnaLog.logInfo(TAG, "updateCurrentDlnaState # state  ",state);
        mCurrentDlnaState = state;
    }

    /**
     * Saves the current video id through the service before queuing the push. The rate is turned
     * into a string, and the album id and tv id become pushUrl's aid and tid.
     */
    public void dlnaPushUrl(
            String tvId,
            String albumId,
            String dlnaUrl,
            String title,
            int rate,
            String channelId,
            IQimoResultListener listener
    ) {
        if (!isDlnaReady(listener)) {
            return;
        }

        mQimoService.setAndSaveCurVideoID(tvId, albumId, dlnaUrl);
        pushUrl(dlnaUrl, title, String.valueOf(rate), albumId, tvId, channelId, listener);
    }

    /**
     * Like the other dlna* command methods below, it only queues work after the readiness check;
     * the listener's result arrives later from handleMessage.
     */
    public void dlnaPlay(IQimoResultListener listener) {
        if (!isDlnaReady(listener)) {
            return;
        }

        play(listener);
    }

    public void dlnaPause(IQimoResultListener listener) {
        if (!isDlnaReady(listener)) {
            return;
        }

        pause(listener);
    }

    public void dlnaStop(IQimoResultListener listener) {
        if (!isDlnaReady(listener)) {
            return;
        }

        stop(listener);
    }

    public void dlnaSeek(int ms, IQimoResultListener listener) {
        if (!isDlnaReady(listener)) {
            return;
        }

        seek(ms, listener);
    }

    public void dlnaGetPosition(IQimoResultListener listener) {
        if (!isDlnaReady(listener)) {
            return;
        }

        getPosition(listener);
    }

    public void dlnaSetVolume(int vol, IQimoResultListener listener) {
        if (!isDlnaReady(listener)) {
            return;
        }

        setVolume(vol, listener);
    }

    public void dlnaGetVolume(IQimoResultListener listener) {
        if (!isDlnaReady(listener)) {
            return;
        }

        getVolume(listener);
    }

    public void dlnaGetState(IQimoResultListener listener) {
        if (!isDlnaReady(listener)) {
            return;
        }

        getState(listener);
    }

    public void dlnaGetVideoUri(IQimoResultListener listener) {
        if (!isDlnaReady(listener)) {
            return;
        }

        getVideoUri(listener);
    }

    /**
     * A null video is logged and ignored without calling the listener. Otherwise the video is kept
     * for the device state pingback, and its push URL, title, ids, resolution and channel go to
     * dlnaPushUrl, which checks readiness again.
     */
    public void dlnaPushVideo(QimoPushData video, IQimoResultListener listener) {
        if (video == null) {
            DlnaLog.logErrorMessage(TAG, " dlnaPushVideo # video is null ");
            return;
        }
        if (!isDlnaReady(listener)) {
            return;
        }
        this.video = video;
        String cloudUrl = video.getDlnaPushUrl();
        String title = video.getTitle();
        String tvId = video.getTvId();
        String albumId = video.getAlbumId();
        int resolution = video.getResolution();
        String channelId = video.getChannelId();

        dlnaPushUrl(tvId, albumId, cloudUrl, title, resolution, channelId, listener);
    }

    /**
     * Runs the controller call for one queued command and answers the listener carried in the
     * message. errorCode starts at 200000, which is the code listeners receive when no controller
     * is set. Returns false only for an unknown what value.
     */
    public boolean handleMessage(Message msg) {
        boolean ok = true;

        DlnaLog.logDebug(TAG, "handleMessage # DMR=" + mDMR + ", msg=" + msg);

        ActionResult result;
        int errorCode = 200000;
        switch (msg.what) {
            case CMD_DLNA_PUSHURL:
                // Without a controller, or when obj is not a DlnaParam, the push is abandoned.
                // Only a DlnaParam's listener can be told, and it gets code 200000.
                if (mDMR == null || !(msg.obj instanceof DlnaParam)) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.pushUrl failed, with DMR=" + mDMR);
                    if ((msg.obj instanceof DlnaParam) && ((DlnaParam) msg.obj).listener != null) {
                        ((DlnaParam) msg.obj).listener.onQimoResult(new QimoActionBaseResult(200000));
                    }
                    break;
                }

                DlnaParam param = (DlnaParam) msg.obj;

                DlnaLog.logInfo(TAG, "handleMessage # dlna.pushUrl begin");
                // start and end time only the first push attempt; the difference goes into the
                // success pingback as ms.
                long start = System.currentTimeMillis();
                result = mDMR.pushUrl(param.pushUrl, param.title, MediaType.VIDEO);
                long end = System.currentTimeMillis();
                DlnaLog.logInfo(TAG, "handleMessage # dlna.pushUrl done, " + toString(result));
                // device stays null when the service is absent, and the ToolsUtil helpers and
                // pingback calls below receive it as it is.
                QimoDevicesDescInPlugin device = null;
                if (mQimoService != null) {
                    device = mQimoService.getConnectedDevice();
                }
                DlnaLog.logErrorMessage(TAG," ma is : ",ToolsUtil.getManufacturer(device)," aid is : ",aid," tid is : ",tid," rate is : ",mRate);
                boolean shouldPingback = false;
                errorCode = errorCode(result);
                // A retryable code triggers one more push with the same URL and title. The second
                // result replaces the first and is not checked for a retry again.
                boolean isDlnaReapeat = checkShouldRepush(errorCode);
                if (isDlnaReapeat) {
                    result = mDMR.pushUrl(param.pushUrl, param.title, MediaType.VIDEO);
                    errorCode = errorCode(result);
                    DlnaLog.logErrorMessage(TAG," repush ma is : ",ToolsUtil.getManufacturer(device)," aid is : ",aid," tid is : ",tid," rate is : ",mRate);
                }
                // deviceType and videoType are read once here because they feed the push callback,
                // the error string and both pingback maps.
                int deviceType = mQimoService.getConnectedDeviceType();
                String videoType = mQimoService.getCurVideoCType();
                // the device answered with an empty response: check the pushed uri instead
                if (errorCode == 300080) {
                    DlnaLog.logError(TAG, "handleMessage # dlna.pushUrl get Empty response");
                    ActionResult actionResult = mDMR.getMediaUri();
                    DlnaLog.logError(TAG, "Empty response, Push:", param.pushUrl);
                    DlnaLog.logError(TAG, "Empty response, Got:", actionResult.getResultString());
                    // The push counts as succeeded only when the renderer reports the same URI
                    // that was pushed. In that case errorCode becomes 0 and shouldPingback marks
                    // success, whatever result itself reports; otherwise errorCode becomes 400085.
                    if (actionResult.isSuccessful() && TextUtils.equals(actionResult.getResultString(), param.pushUrl)) {
                        DlnaLog.logError(TAG, "Empty response, Check success");
                        shouldPingback = true;
                        errorCode = 0;
                    } else {
                        DlnaLog.logError(TAG, "Empty response, Check fail");
                        errorCode = 400085;
                    }
                }

                // The callback gets the possibly rewritten errorCode together with the raw result
                // string.
                if (param.listener != null) {
                    ToolsUtil.doPushCallback(param.listener,
                            deviceType,
                            errorCode,
                            result.getResultString(),
                            videoType);
                }
                String errorString = ToolsUtil.getFullErrorCode(deviceType, errorCode, videoType);
                int ms = (int) (end - start);
                // success combines the controller's own verdict with the URI check above, and it
                // decides which pingback is delivered below.
                boolean success = (result.isSuccessful() || shouldPingback);

                DlnaLog.logInfo(TAG, "handleMessage # dlna.pushUrl, pingback, Successful=" + result.isSuccessful(), ", spentMS=" + ms, ", responseEmptyCheckOk=", String.valueOf(shouldPingback));

                // values feeds the QimoPingbackManager push pingback. aid, tid, mRate and
                // mChannelId come from the fields written by the latest pushUrl call, not from
                // param.
                HashMap<String, String> values = new HashMap<>();
                values.put("c1", mChannelId);
                values.put("stream", mRate);
                values.put("aid", aid);
                values.put("tid", tid);
                values.put("psdetp", ToolsUtil.getPsdetpByType(device));
                values.put("xytp", ToolsUtil.getXytpByDeviceType(deviceType));
                values.put("na", ToolsUtil.getName(device));
                values.put("ma", ToolsUtil.getManufacturer(device));
                values.put("type", videoType);
                values.put("errorcode", errorString);
                mQimoService.addDevicesStatisticsToPingbackMap(values, false);
                values.put("lldcheck", mQimoService.getIsLldPingback());
                // filefmt is 1 when the stored path contains .mp4, and 2 otherwise, including when
                // the path is empty.
                String fileFormat;
                if (!TextUtils.isEmpty(mVideoPath) && mVideoPath.contains(".mp4")) {
                    fileFormat = "1";
                } else {
                    fileFormat = "2";
                }
                values.put("filefmt", fileFormat);

                // deviceStateMap feeds the device state pingback sent for both outcomes. The video
                // fields are empty strings when dlnaPushVideo was never used, and clipid uses the
                // view id unless it is -1, in which case tid is used.
                HashMap<String, String> deviceStateMap = new HashMap<String, String>();
                deviceStateMap.put("fatherid", aid);
                deviceStateMap.put("r", tid);
                deviceStateMap.put("c1", mChannelId);
                deviceStateMap.put("ra", mRate);
                deviceStateMap.put("lldcheck", mQimoService.getIsLldPingback()); //是否LLD
                deviceStateMap.put("s2", video != null ? video.getRpage() : ""); // rpage
                deviceStateMap.put("s3", video != null ? video.getBlock() : ""); // block
                deviceStateMap.put("s4", video != null ? video.getRseat() : ""); // rseat
                deviceStateMap.put("ce", video != null ? video.getCe() : "");// 视频的ce
                deviceStateMap.put("redv", ""); // redv
                deviceStateMap.put("ve", video != null ? video.getVe() : ""); // ve
                deviceStateMap.put("clipid", video != null ? (video.getViewId() != -1 ? String.valueOf(video.getViewId()) : tid) : ""); // clipid
                // play_t falls back to QimoPingbackManager's ctype when the service has no video
                // type.
                if (TextUtils.isEmpty(videoType)) {
                    deviceStateMap.put("play_t", QimoPingbackManager.getCtype());
                } else {
                    deviceStateMap.put("play_t", videoType);
                }

                deviceStateMap.put("filefmt", fileFormat);

                // ecd prefers the full error string. When that is empty, a default code is built
                // from the protocol type and the same video type fallback as play_t.
                if (!TextUtils.isEmpty(errorString)) {
                    deviceStateMap.put("ecd", errorString);
                } else if (TextUtils.isEmpty(videoType)) {
                    deviceStateMap.put("ecd", ToolsUtil.getDefaultErrorCode(ToolsUtil.getXytpByDeviceType(deviceType), QimoPingbackManager.getCtype()));
                } else {
                    deviceStateMap.put("ecd", ToolsUtil.getDefaultErrorCode(ToolsUtil.getXytpByDeviceType(deviceType), videoType));
                }
                mQimoService.addDevicesStatisticsToPingbackMap(deviceStateMap, true);

                // On success the caller package is recorded as the plugin id and the title is
                // saved under param's tid. The device info is then looked up again by uuid, which
                // requires the connected device to be a QimoDevicesDesc.
                if (success) {
                    mQimoService.setPluginIdConfig(CastDataCenter.getInstance().getCallerPackage());
                    mQimoService.saveVideoTitle(param.tid, param.title);
                    values.put("ms", ms + "");
                    QimoPingbackManager.deliverPingback(QimoPingbackManager.ACTION_QIMO_DELIVER_PUSHSUCCESS, values);
                    if (device != null) {
                        mQimoService.setDeviceInfo(mQimoService.find(((QimoDevicesDesc)device).uuid));
                    }

                    // The used-time pingback is sent only when the plugin id config reads back as
                    // player.
                    if ("player".equals(mQimoService.getPluginIdConfig())) {
                        QimoPingbackUtils.sendUsedTimePingback(device, mChannelId, videoType, aid, tid, String.valueOf(mRate));
                    }

                    // Success sends stat 0 and leaves empty the same keys that the failure branch
                    // fills.
                    deviceStateMap.put("stat", "0");
                    deviceStateMap.put("ec", "");
                    deviceStateMap.put("errdes", "");
                    deviceStateMap.put("ucd", "");
                    deviceStateMap.put("upnpdesc", "");
                } else {
                    deviceStateMap.put("stat", "1");
                    deviceStateMap.put("ec", "2");
                    String response = result.getResultString();
                    String errorCodeString = null;
                    // A response containing all three markers is split at them, each part keeping
                    // its marker, before StringUtils.encodingUTF8 is applied. "1st line: HTTP 500
                    // UpnpCode: 701 UpnpDesc: Bad" gives "1st line: HTTP 500", " UpnpCode: 701"
                    // and " UpnpDesc: Bad". Otherwise the whole response becomes errordesc and the
                    // UPnP fields stay empty.
                    if (response.contains("1st line:") && response.contains(" UpnpCode:") && response.contains(" UpnpDesc:")) {
                        errorCodeString = StringUtils.encodingUTF8(response.substring(response.indexOf("1st line:"), response.indexOf(" UpnpCode:")));
                        String udc = StringUtils.encodingUTF8(response.substring(response.indexOf(" UpnpCode:"), response.indexOf(" UpnpDesc:")));
                        String description = StringUtils.encodingUTF8(response.substring(response.indexOf(" UpnpDesc:")));

                        values.put("errordesc", errorCodeString);
                        values.put("ucd", udc);
                        values.put("upnpdesc", description);

                        deviceStateMap.put("errdes", errorCodeString);
                        deviceStateMap.put("ucd", udc);
                        deviceStateMap.put("upnpdesc", description);
                    } else {
                        errorCodeString = StringUtils.encodingUTF8(response);
                        values.put("errordesc", errorCodeString);
                        values.put("ucd", "");
                        values.put("upnpdesc","");
                        deviceStateMap.put("errdes", errorCodeString);
                        deviceStateMap.put("ucd", "");
                        deviceStateMap.put("upnpdesc", "");
                    }
                    DlnaLog.logErrorMessage(TAG,"errorCode is : ",errorCode + " " + response);
                    QimoPingbackManager.deliverPingback(QimoPingbackManager.ACTION_QIMO_DELIVER_PUSHFAILEDSEND, values);
                }
                // Sent for both outcomes, after stat and the error fields have been filled.
                PingbackManager.sendDeviceStatePingback(device, deviceStateMap);
                break;

            // On success the service is told the video state is 1, toState's value for PLAYING; a
            // failure leaves it unchanged. The listener gets the controller's code, or 200000
            // without a controller.
            case CMD_DLNA_PLAY:
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.play begin");
                    result = mDMR.play();
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.play done, " + toString(result));
                    if (result.isSuccessful()) {
                        DlnaLog.logInfo(TAG, "handleMessage # dlna.play setCurVideoState=1");
                        mQimoService.setCurVideoState(1);
                    }
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.play failed, with DMR=null");
                }

                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                }
                break;

            // Unlike play and stop, pause does not update the service's video state.
            case CMD_DLNA_PAUSE:
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.pause begin");
                    result = mDMR.pause();
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.pause done, " + toString(result));
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.pause failed, with DMR=null");
                }

                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                }
                break;

            // A successful stop sets the service state to 4, toState's value for STOPPED.
            case CMD_DLNA_STOP:
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.stop begin");
                    result = mDMR.stop();
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.stop done, " + toString(result));
                    if (result.isSuccessful()) {
                        DlnaLog.logInfo(TAG, "handleMessage # dlna.stop setCurVideoState=4");
                        mQimoService.setCurVideoState(4);
                    }
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.stop failed, with DMR=null");
                }

                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                }
                break;

            // The try covers ms2str, the controller call and the listener. Any exception is
            // reported to the listener as code -1 instead of leaving handleMessage.
            case CMD_DLNA_SEEK:
                try {
                    if (mDMR != null) {
                        int seekMs = msg.arg1;
                        String str = ms2str(seekMs);
                        DlnaLog.logInfo(TAG, "handleMessage # dlna.seek begin, " + seekMs + ", " + str);
                        result = mDMR.seek(str);
                        DlnaLog.logInfo(TAG, "handleMessage # dlna.seek done, " + toString(result));
                        errorCode = errorCode(result);
                    } else {
                        DlnaLog.logInfo(TAG, "handleMessage # dlna.seek failed, with DMR=null");
                    }

                    if (msg.obj instanceof IQimoResultListener) {
                        ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                    }
                } catch (Exception e) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.seek, catch EXCEPTION: " + e.toString());
                    if (msg != null && msg.obj instanceof IQimoResultListener) {
                        ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(-1));
                    }
                }
                break;

            // pos stays 0 without a controller. Otherwise str2ms parses the reply text, so
            // "00:01:30" gives 90000 and unreadable text gives -1, while errorCode is still the
            // controller's.
            case CMD_DLNA_GETPOS:
                long pos = 0;
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.getPosition begin");
                    result = mDMR.getPosition();
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.getPosition done, " + toString(result));
                    errorCode = errorCode(result);
                    pos = str2ms(result.getResultString());
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.getPosition failed, with DMR=null");
                }

                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionPositionResult(errorCode, pos));
                }
                break;

            case CMD_DLNA_SETVOLUME:
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.setVolume begin, " + msg.arg1);
                    result = mDMR.setVolume(msg.arg1);
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.setVolume done, " + toString(result));
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.setVolume failed, with DMR=null");
                }

                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionBaseResult(errorCode));
                }
                break;

            // vol stays -1 without a controller, or when the reply is not a plain integer.
            case CMD_DLNA_GETVOLUME:
                int vol = -1;
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.setVolume begin");
                    result = mDMR.getVolume();
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.setVolume done, " + toString(result));
                    String str = result.getResultString();
                    try {
                        vol = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        DlnaLog.logWarning(TAG, "handleMessage # dlna.setVolume done, catch EXCEPTION: " + e.toString());
                    }
                    errorCode = errorCode(result);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.setVolume failed, with DMR=null");
                }

                if (msg.obj instanceof IQimoResultListener) {
                    ((IQimoResultListener) msg.obj).onQimoResult(new QimoActionVolumeResult(errorCode, vol));
                }
                break;

            // A missing controller yields an unsuccessful query with state 3, toState's value for
            // NO_MEDIA_PRESENT, and empty details.
            case CMD_DLNA_GETSTATE:
                boolean isActionSuccess;
                CastVideoState cast_video_state;
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.getTransportState begin");
                    result = mDMR.getTransportState();
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.getTransportState done, " + toString(result));
                    isActionSuccess = result.isSuccessful();

                    int state = toState(result.getResultString());
                    // The duration is fetched only while it is unknown (-1 or 0). A failed parse
                    // leaves -1, so the next query tries again.
                    if (mVideoDuration <= 0) {
                        DlnaLog.logInfo(TAG, "handleMessage # dlna.getMediaDuration begin, " + mVideoDuration);
                        mVideoDuration = str2ms(mDMR.getMediaDuration().getResultString());
                        DlnaLog.logInfo(TAG, "handleMessage # dlna.getMediaDuration done, " + mVideoDuration);
                    }

                    errorCode = errorCode(result);
                    // The state result combines the live transport state with the details stored
                    // by pushUrl.
                    cast_video_state = new CastVideoState(mVideoPath, mVideoTitle, state, mVideoDuration, mRate);
                } else {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.getTransportState failed, with DMR=null");
                    isActionSuccess = false;
                    cast_video_state = new CastVideoState("", "", 3, 0, "");
                }

                // mIsCastIconCheck forces the change path even when the state repeats.
                boolean isDlnaStateChanged = false;
                if (mIsCastIconCheck) {
                    isDlnaStateChanged = true;
                } else {
                    isDlnaStateChanged = isDlnaStateChanged(cast_video_state.state);
                }               
                
                // Only a successful query that changed the state, or one made under a cast icon
                // check, takes the first branch. That branch updates the baseline, refreshes the
                // cast icon and clears the check flag. Both branches call the listener when one is
                // attached, and the second updates the baseline only on success. For example, with
                // baseline 1, a PLAYING reply and no icon check, the listener is called and the
                // icon is left alone.
                if (isActionSuccess && isDlnaStateChanged) {
                    updateCurrentDlnaState(cast_video_state.state);
                    QimoActionStateResult temp = new QimoActionStateResult(errorCode, cast_video_state);
                    if (msg.obj instanceof IQimoResultListener) {
                        DlnaLog.logDebug(TAG, "handleMessage # dlna.getTransportState callback");
                        ((IQimoResultListener) msg.obj).onQimoResult(temp);
                    }
                    DlnaLog.logDebug(TAG, "handleMessage # dlna.getTransportState mIsCastIconCheck:", String.valueOf(mIsCastIconCheck), ", updateDlnaCastIcon");
                    mQimoService.updateDlnaCastIconStateAfterGotState(temp);
                    setIsDlnaCastIconCheck(false);
                } else {
                    if (msg.obj instanceof IQimoResultListener) {
                        if (isActionSuccess) {
                            updateCurrentDlnaState(cast_video_state.state);
                        }
                        QimoActionStateResult temp = new QimoActionStateResult(errorCode, cast_video_state);
                        ((IQimoResultListener) msg.obj).onQimoResult(temp);
                    }
                }
                break;

            // Without a controller this command finishes without calling the listener.
            case CMD_DLNA_GETMEDIAURI:
                if (mDMR != null) {
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.getMediaUri begin");
                    result = mDMR.getMediaUri();
                    DlnaLog.logInfo(TAG, "handleMessage # dlna.getMediaUri done, ", toString(result));
                    if (msg.obj instanceof IQimoResultListener) {
                        QimoActionStringResult temp = new QimoActionStringResult(result.getErrorCode(), result.getResultString());
                        ((IQimoResultListener) msg.obj).onQimoResult(temp);
                    }
                }
                break;

            // Unknown codes are only logged; returning false reports that this method did not
            // handle the message.
            default:
                DlnaLog.logInfo(TAG, "handleMessage # ??? " + msg);
                ok = false;
                break;
        }

        return ok;
    }

    /**
     * Picks a controller only for devices that the service classifies as DLNA. Any other device
     * clears mDMR, so queued commands take their no-controller branches.
     */
    public void setCurrentDlnaDevice(Device device) {
        int type = QimoService.getTypeOfDevice(device);
        if (QimoService.isDLNADevice(type)) {
            mDMR = StdDmrControllerFactory.getStdDmrControllerByDevice(device);
            DlnaLog.logInfo(TAG, "setCurrentDlnaDevice # DMR=" + mDMR + ", dev=" + device);
        } else {
            mDMR = null;
            DlnaLog.logInfo(TAG, "setCurrentDlnaDevice # is NOT dlna, type=" + type + ", dev=" + device);
        }
    }

    public void setIsDlnaCastIconCheck(boolean castIconCheck) {
        this.mIsCastIconCheck = castIconCheck;
    }

    /**
     * Push request carried in Message.obj, so the handler pushes the URL and title given at
     * request time. handleMessage saves the title under tid and reports to listener.
     */
    class DlnaParam {
        String pushUrl;
        String title;
        String aid;
        String tid;
        IQimoResultListener listener;

        DlnaParam(String pushUrl, String title, String aid, String tid, IQimoResultListener listener) {
            this.pushUrl = pushUrl;
            this.title = title;
            this.aid = aid;
            this.tid = tid;
            this.listener = listener;
        }
    }

}
