/*
 * Interprets the JSON reply to a video URL request from DlnaUrlFetcher. Each reply ends in a
 * parsed result, a re-request, or an error report. The raw reply is first stored in the fetcher's
 * extraParams, then the top-level code is checked, then data.st. Failures go through notifyResult
 * or deliverDashRequestError, with codes built by ErrorDescriptions. Retry choices depend on
 * fetcher state shared across requests (useCache, live) and on this callback's noRetry flag, while
 * autoRefresh is passed unchanged to each retry and to parseResponse.
 */
package app.dlna.url;

import android.text.TextUtils;

import hessian.Qimo;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.json.JSONObject;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import app.event.DlnaMessageEvent;
import app.cast.state.ErrorDescriptions;

class DlnaUrlCallback implements IHttpCallback<JSONObject> {
    final DlnaUrlFetcher outer;
    final QimoDevicesDesc desc;
    final Qimo qimo;
    final RateCallback callback;
    /**
     * Forwarded unchanged to every getDlnaVideoUrl retry and to parseResponse.
     */
    final boolean autoRefresh;
    /**
     * When true, an st above 200 that carries retry=1 is reported as an error instead of being
     * re-requested.
     */
    final boolean noRetry;

    DlnaUrlCallback(DlnaUrlFetcher outerFetcher, QimoDevicesDesc desc, Qimo qimo,
                           RateCallback callback, boolean autoRefresh, boolean noRetry) {
        this.outer = outerFetcher;
        this.desc = desc;
        this.qimo = qimo;
        this.callback = callback;
        this.autoRefresh = autoRefresh;
        this.noRetry = noRetry;
    }

    @Override
    public void onResponse(JSONObject obj) {
        DlnaUrlFetcher outerFetcher = outer;
        QimoDevicesDesc device = desc;
        Qimo q = qimo;
        RateCallback cb = callback;
        DlnaLog.logDebug(DlnaUrlFetcher.TAG, "get response:", obj);
        // Stored before the null check, so a null reply also replaces any earlier stored reply;
        // onErrorResponse sets it to null as well.
        outerFetcher.extraParams = obj;
        if (obj == null) {
            // A null body is reported with the fixed code "200020" rather than with a server code.
            String mgs = ErrorDescriptions.buildFullErrorCode("200020", device, "1");
            outerFetcher.notifyResult(mgs, outerFetcher.buildEncodedParams(), device, q, cb);
            DlnaLog.logError(DlnaUrlFetcher.TAG, "get response: obj is null ");
        } else {
            String codeStr = obj.optString("code", "dashResponseNoCode");
            if (!"A00000".equals(codeStr)) {
                // A00020: retry once with the server timestamp
                if (!outerFetcher.useCache && "A00020".equals(codeStr)) {
                    outerFetcher.useCache = true;
                    String tm = obj.optString("tm", "");
                    if (TextUtils.isEmpty(tm)) {
                        DlnaLog.logError(DlnaUrlFetcher.TAG, "A00020 server timestamp is empty");
                        String msg = ErrorDescriptions.buildFullErrorCode(codeStr, device, "1");
                        outerFetcher.notifyResult(msg, outerFetcher.buildEncodedParams(), device, q, cb);
                    } else {
                        DlnaLog.logDebug(DlnaUrlFetcher.TAG, "A00020 retry getDlnaVideoUrl ", tm);
                        // The retry passes the same cb and autoRefresh, with false and the server
                        // tm as the other arguments.
                        outerFetcher.getDlnaVideoUrl(q, cb, false, tm, autoRefresh);
                    }
                } else if (!outerFetcher.live && "A00006".equals(codeStr) && DlnaUtils.isEndingWith01(q.tv_id)) {
                    outerFetcher.live = true;
                    // The handler receives this callback, which gives it the same fetcher, device,
                    // item and cb.
                    VPlayManager.getInstance().requestVPlayData(q.tv_id, "", q.getResolution(),
                            new VPlayResultHandler(this));
                } else {
                    DlnaLog.logError(DlnaUrlFetcher.TAG, "getDlnaVideoUrl # dash response code is ", codeStr);
                    String errorCode = ErrorDescriptions.buildFullErrorCode(codeStr, device, "1");
                    outerFetcher.notifyResult(errorCode, outerFetcher.buildEncodedParams(), device, q, cb);
                }
            } else {
                JSONObject data = obj.optJSONObject("data");
                if (data == null) {
                    DlnaLog.logError(DlnaUrlFetcher.TAG, "getDlnaVideoUrl # dash response data is null");
                    String err = ErrorDescriptions.buildFullErrorCode("200021", device, "1");
                    outerFetcher.notifyResult(err, outerFetcher.buildEncodedParams(), device, q, cb);
                } else {
                    // A missing st becomes -1 and is reported as "200022" by the final else
                    // branch.
                    int code = data.optInt("st", -1);
                    if (code != -1) {
                        int bossTsCode;
                        // An st of 110 is classified by the code inside boss_ts; a missing boss_ts
                        // reports "200035", and an empty code reports "200036".
                        if (code == 110) {
                            DlnaLog.logError(DlnaUrlFetcher.TAG, "getDlnaVideoUrl # dash response st is : ", code);
                            JSONObject bossTs = data.optJSONObject("boss_ts");
                            if (bossTs != null) {
                                String errorCode = bossTs.optString("code");
                                if (!TextUtils.isEmpty(errorCode)) {
                                    switch (errorCode) {
                                        case "Q00501":
                                            bossTsCode = 4;
                                            break;
                                        case "Q00503":
                                            bossTsCode = 0;
                                            break;
                                        case "Q00504":
                                            bossTsCode = 1;
                                            break;
                                        case "Q00505":
                                            bossTsCode = 2;
                                            break;
                                        case "Q00506":
                                            bossTsCode = 3;
                                            break;
                                        default:
                                            bossTsCode = -1;
                                    }
                                    // Values 0 to 3 (Q00503 to Q00506) mark the player state as
                                    // restricted, post event 20 with "true" and deliver the error
                                    // with last argument "3" without calling cb.onError. For
                                    // example, "Q00504" maps to 1 and takes this path, while
                                    // "Q00501" maps to 4 and takes the next one.
                                    if (bossTsCode == 0 || bossTsCode == 1 || bossTsCode == 2 || bossTsCode == 3) {
                                        outerFetcher.playerState.setBossRestricted(true);
                                        MessageEventBusManager.getInstance().post(
                                                new DlnaMessageEvent(20, String.valueOf(true)));
                                        // The code is "ST0" followed by st, so st 110 gives
                                        // "ST0110".
                                        String fullError = ErrorDescriptions.buildFullErrorCode("ST0" + code, device, "1");
                                        outerFetcher.deliverDashRequestError(fullError, outerFetcher.buildEncodedParams(),
                                                device, q, "3");
                                    } else if (bossTsCode == 4) {
                                        String fullError = ErrorDescriptions.buildFullErrorCode("ST0" + code, device, "1");
                                        if (cb != null) {
                                            cb.onError(fullError);
                                        }
                                        outerFetcher.deliverDashRequestError(fullError, outerFetcher.buildEncodedParams(),
                                                device, q, "3");
                                    } else {
                                        String err = ErrorDescriptions.buildFullErrorCode("ST0" + code, device, "1");
                                        outerFetcher.deliverDashRequestError(err, outerFetcher.buildEncodedParams(), device, q,
                                                "3");
                                    }
                                } else {
                                    String err = ErrorDescriptions.buildFullErrorCode("200036", device, "1");
                                    outerFetcher.notifyResult(err, outerFetcher.buildEncodedParams(), device, q, cb);
                                }
                            } else {
                                String err = ErrorDescriptions.buildFullErrorCode("200035", device, "1");
                                outerFetcher.notifyResult(err, outerFetcher.buildEncodedParams(), device, q, cb);
                            }
                        } else if (code > 200) {
                            DlnaLog.logError(DlnaUrlFetcher.TAG, "getDlnaVideoUrl # dash response st is : ", code);
                            // Codes 701, 702, 703, 514 and 709 call cb.onError and deliver with
                            // "2"; the next group, 501 to 503, does the same but with "3".
                            if (code == 701 || code == 702 || code == 703 || code == 514 || code == 709) {
                                String fullError = ErrorDescriptions.buildFullErrorCode("ST0" + code, device, "1");
                                if (cb != null) {
                                    cb.onError(fullError);
                                }
                                outerFetcher.deliverDashRequestError(fullError, outerFetcher.buildEncodedParams(), device, q,
                                        "2");
                            } else if (code == 502 || code == 501 || code == 503) {
                                String fullError = ErrorDescriptions.buildFullErrorCode("ST0" + code, device, "1");
                                if (cb != null) {
                                    cb.onError(fullError);
                                }
                                outerFetcher.deliverDashRequestError(fullError, outerFetcher.buildEncodedParams(), device, q,
                                        "3");
                            } else if (code == 512) {
                                MessageEventBusManager.getInstance().post(
                                        new DlnaMessageEvent(20, String.valueOf(false)));
                                String fullError = ErrorDescriptions.buildFullErrorCode("ST0" + code, device, "1");
                                outerFetcher.deliverDashRequestError(fullError, outerFetcher.buildEncodedParams(), device, q,
                                        "3");
                            } else {
                                // Other st values above 200 are re-requested only when data.retry
                                // is 1 and noRetry is false; this retry passes true where the
                                // A00020 retry passes false.
                                if (data.optInt("retry", 0) == 1 && !noRetry) {
                                    outerFetcher.getDlnaVideoUrl(q, cb, true, "", autoRefresh);
                                } else {
                                    // 800 only adds a debug line with the fetcher's messageId; it
                                    // then gets the same error report as the other codes.
                                    if (800 == code) {
                                        StringBuffer sb = new StringBuffer();
                                        sb.append("ST code Failed!").append(" messageId is : ")
                                                .append(outerFetcher.messageId).append(" ");
                                        DlnaLog.logDebug(DlnaUrlFetcher.TAG, "getDlnaVideoUrl # errorDesc is : ", sb);
                                    }
                                    String err = ErrorDescriptions.buildFullErrorCode("ST0" + code, device, "1");
                                    outerFetcher.notifyResult(err, outerFetcher.buildEncodedParams(), device, q, cb);
                                }
                            }
                        } else {
                            // Any st up to 200 other than -1 and 110 counts as success, so the
                            // restricted flag is cleared before parseResponse gets the data.
                            outerFetcher.playerState.setBossRestricted(false);
                            DlnaLog.logDebug(DlnaUrlFetcher.TAG, "get response data:", data);
                            outerFetcher.parseResponse(data, q, cb, device, autoRefresh);
                        }
                    } else {
                        DlnaLog.logError(DlnaUrlFetcher.TAG, "getDlnaVideoUrl # dash response st is : ", code);
                        String err = ErrorDescriptions.buildFullErrorCode("200022", device, "1");
                        outerFetcher.notifyResult(err, outerFetcher.buildEncodedParams(), device, q, cb);
                    }
                }
            }
        }
    }

    @Override
    public void onErrorResponse(HttpException e) {
        DlnaUrlFetcher outerFetcher = outer;
        QimoDevicesDesc device = desc;
        RateCallback cb = callback;
        outerFetcher.extraParams = null;
        // Stays 0 without a network response, giving the code 110000 below.
        int statusCode = 0;
        if (e != null && e.getNetworkResponse() != null) {
            statusCode = e.getNetworkResponse().statusCode;
        }
        DlnaLog.logError(DlnaUrlFetcher.TAG, "getDlnaVideoUrl # onErrorResponse statusCode is : ", statusCode);
        // The HTTP status is offset by 110000, so 404 becomes 110404; this call passes an int
        // where the others pass a String.
        String errorCode = ErrorDescriptions.buildFullErrorCode(statusCode + 110000, device, "1");
        // Unlike the other failure paths, this one passes the text from getErrorMessage(e) instead
        // of buildEncodedParams().
        String errorMessage = outerFetcher.getErrorMessage(e);
        outerFetcher.notifyResult(errorCode, errorMessage, device, qimo, cb);
    }
}
