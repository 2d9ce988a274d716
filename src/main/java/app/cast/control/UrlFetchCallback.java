/*
 * Receives the outcome of the URL lookup that CastController.pushQimo starts through
 * CastRequestProcessor. A null Qimo, or one without a valid m3u8 URL, ends the command with an
 * error result on the outer listener. A valid URL is pushed through castService with pushListener,
 * so the caller then hears back through PushResultListener and playback starts on success. A
 * lookup error reaches the caller as a string result.
 */
package app.cast.control;

import android.text.TextUtils;
import android.webkit.URLUtil;

import hessian.Qimo;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionStringResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;
import cast.util.DlnaUtils;
import app.dlna.url.RateCallback;
import cast.pingback.PingbackManager;
import app.cast.state.ErrorDescriptions;

class UrlFetchCallback extends RateCallback {
    final CastController castController;
    /**
     * The caller's listener; it receives the error results raised here.
     */
    final IQimoResultListener outerListener;
    /**
     * The PushResultListener built in pushQimo, used only for the push after a URL is found.
     */
    final IQimoResultListener pushListener;

    UrlFetchCallback(CastController castController, IQimoResultListener outerListener, IQimoResultListener pushListener) {
        this.castController = castController;
        this.outerListener = outerListener;
        this.pushListener = pushListener;
    }

    @Override
    public void onVideoReady(Qimo qimo) {
        DlnaLog.logWarning(CastController.TAG, "getUrlOfVideoAndUpdateDataCenter success");
        if (qimo == null) {
            DlnaLog.logWarning(CastController.TAG, "getUrlOfVideoAndUpdateDataCenter success,Qimo Null!");
            this.outerListener.onQimoResult(new QimoActionBaseResult(DlnaUtils.parseIntOrDefault("200026", 999999)));
            return;
        }

        String m3u8Url = qimo.getM3u8Url();
        DlnaLog.logWarning(CastController.TAG, "getUrlOfVideoAndUpdateDataCenter success,URL:", m3u8Url);
        // An invalid URL also sends a cast-result pingback with the connected device and the Qimo
        // before the caller is told.
        if (!URLUtil.isValidUrl(m3u8Url)) {
            QimoDevicesDesc device = this.castController.deviceStore.getConnectedDevice();
            String qimoWhere = this.castController.playerSession.getQimoWhere();
            // The session's qimoWhere text is the pingback reason; when it is empty, a fixed
            // description of the empty URL is sent instead.
            PingbackManager.sendCastResultPingback(ErrorDescriptions.buildFullErrorCode("300010", device, "1"), TextUtils.isEmpty(qimoWhere) ? "parameter Qimo m3u8 url is empty" : qimoWhere, device, qimo, "3", "1");
            this.outerListener.onQimoResult(new QimoActionBaseResult(DlnaUtils.parseIntOrDefault("300010", 999999)));
        } else {
            this.castController.castService.dlnaPush(qimo, this.pushListener);
        }

    }

    @Override
    public void onError(String code) {
        DlnaLog.logWarning(CastController.TAG, "getUrlOfVideoAndUpdateDataCenter failed,code:", code);
        // The lookup's code travels as text with ":" appended, paired with the numeric code
        // 999999.
        this.outerListener.onQimoResult(new QimoActionStringResult(999999, code + ":"));
    }
}
