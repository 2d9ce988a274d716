/*
 * Processes a successful live-URL response on the job queue. It checks the server code, parses the
 * streams into the callback's Qimo, and then either reports the video ready at once (boss 0) or
 * first fetches a token and appends it to the m3u8 URL (boss 2). Errors go to both the provider's
 * error report and the listener.
 */
package app.dlna.url;

import android.text.TextUtils;

import org.json.JSONObject;

import cast.util.DlnaLog;
import app.cast.state.ErrorDescriptions;

class LiveUrlResponseTask implements Runnable {

    final LiveUrlCallback callback;

    final JSONObject response;

    LiveUrlResponseTask(LiveUrlCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        DlnaLog.logDebug(LiveUrlProvider.TAG, "getLiveVideoUrl # ", response);
        // A null response, a missing data object, or a boss value other than 0 or 2 ends the task
        // without calling the listener.
        if (this.response != null) {
            String code = this.response.optString("code", "");
            if (!code.equals("A00000")) {
                DlnaLog.logError(LiveUrlProvider.TAG, " error code is :  ", code);
                String mKerrorCode = ErrorDescriptions.buildFullErrorCode(code, callback.desc, "4");
                callback.owner.deliverDashRequestError(mKerrorCode, "", callback.desc, callback.qimo);
                if (callback.listener != null) {
                    // The listener receives the raw server code, while deliverDashRequestError
                    // gets the full code.
                    callback.listener.onError(code);
                }
                return;
            }
            if (this.response.optJSONObject("data") != null) {
                JSONObject dataObj = this.response.optJSONObject("data");
                int boss = dataObj.optInt("boss");
                DlnaLog.logDebug(LiveUrlProvider.TAG, " boss is :  ", boss);
                DlnaLog.logDebug(LiveUrlProvider.TAG, " data is :  ", dataObj);
                callback.owner.parseStreams(callback.qimo, dataObj);
                if (boss == 0) {
                    if (callback.listener != null) {
                        callback.listener.onVideoReady(callback.qimo);
                    }
                } else if (boss == 2) {
                    String url = callback.qimo.getM3u8Url();
                    // getBossToken blocks this job thread; when it fails it has already reported
                    // the error, so the task only returns.
                    String token = callback.owner.getBossToken(callback.qimo, url, callback.desc, callback.listener);
                    if (TextUtils.isEmpty(token)) {
                        DlnaLog.logError(LiveUrlProvider.TAG, "getBossTokenRequest token is null ");
                        return;
                    }
                    String m3u8Url = callback.qimo.getM3u8Url();
                    // For example, ".../x.m3u8?a=1" becomes ".../x.m3u8?a=1&t=9&QY00001=z". Only
                    // this path stores the Qimo in the cache, and the log below prints the URL
                    // before the token is added.
                    callback.qimo.setM3u8Url(m3u8Url + "&" + token);
                    callback.owner.cache.setQimo(callback.qimo, "getLiveVideoUrl");
                    DlnaLog.logDebug(LiveUrlProvider.TAG, "final Live m3u8 url : ", m3u8Url);
                    if (callback.listener != null) {
                        callback.listener.onVideoReady(callback.qimo);
                    }
                }
            }
        }
    }
}
