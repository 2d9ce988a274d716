/*
 * Handles the JSON reply to a video-rates request made by DlnaRateFetcher and hands valid payloads
 * to its parseResponse method. The following replies are logged and dropped without any other
 * callback: a null body, a code other than A00000, a missing data object, or an st value of -1,
 * 110 or above 200. An A00020 code triggers one re-request that carries the server's tm value. The
 * fetcher's shared fromIcon flag guards that retry so it is not repeated. HTTP failures only log
 * the status code.
 */
package app.dlna.url;

import android.text.TextUtils;

import hessian.Qimo;

import org.json.JSONObject;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

import cast.util.DlnaLog;

/**
 * Keeps the fetcher and the item being cast so that the asynchronous reply reaches the request
 * that started it.
 */
class DlnaRatesCallback implements IHttpCallback<JSONObject> {
    final DlnaRateFetcher owner;
    final Qimo q;

    DlnaRatesCallback(DlnaRateFetcher owner, Qimo q) {
        this.owner = owner;
        this.q = q;
    }

    @Override
    public void onResponse(JSONObject obj) {
        DlnaRateFetcher outer = owner;
        Qimo qimo = q;
        DlnaLog.logDebug(DlnaRateFetcher.TAG, "getDlnaVideoRates get response:", obj);
        if (obj == null) {
            DlnaLog.logError(DlnaRateFetcher.TAG, "getDlnaVideoRates get response: obj is null ");
            return;
        }

        String codeStr = obj.optString("code", "dashResponseNoCode");
        if (!"A00000".equals(codeStr)) {
            DlnaLog.logError(DlnaRateFetcher.TAG, "getDlnaVideoRates codeStr is : ", codeStr);
            // A00020: retry once with the server timestamp
            if (!outer.fromIcon && "A00020".equals(codeStr)) {
                // The flag is set before retrying and this callback never clears it, so any later
                // A00020 on the same fetcher is only logged.
                outer.fromIcon = true;
                String tm = obj.optString("tm", "");
                // An empty tm ends the attempt with a log line, and the flag stays set.
                if (TextUtils.isEmpty(tm)) {
                    DlnaLog.logError(DlnaRateFetcher.TAG, "getDlnaVideoRates A00020 server timestamp is empty");
                } else {
                    DlnaLog.logDebug(DlnaRateFetcher.TAG, "getDlnaVideoRates A00020 retry ", tm);
                    outer.getDlnaVideoRates(qimo, false, tm);
                }
            }
            return;
        }

        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            DlnaLog.logError(DlnaRateFetcher.TAG, "getDlnaVideoRates # dash response data is null");
            return;
        }

        // A missing st defaults to -1 and is rejected like an explicit failure; for example, 200
        // passes but 201 and 110 are dropped.
        int stCode = data.optInt("st", -1);
        if (stCode == -1 || stCode == 110 || stCode > 200) {
            DlnaLog.logError(DlnaRateFetcher.TAG, "getDlnaVideoRates # dash response st is : ", stCode);
            return;
        }

        DlnaLog.logDebug(DlnaRateFetcher.TAG, "getDlnaVideoRates get response data:", data);
        outer.parseResponse(data, qimo);
    }

    @Override
    public void onErrorResponse(HttpException e) {
        // Stays 0 when there is no exception or no network response.
        int statusCode = 0;
        if (e != null && e.getNetworkResponse() != null) {
            statusCode = e.getNetworkResponse().statusCode;
        }
        DlnaLog.logError(DlnaRateFetcher.TAG, "getDlnaVideoRates # onErrorResponse statusCode is : ", statusCode);
    }
}
