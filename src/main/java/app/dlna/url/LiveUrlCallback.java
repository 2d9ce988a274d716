/*
 * Receives the HTTP result of the live-URL request that LiveUrlProvider.getLiveVideoUrl sends. A
 * success hands the JSON to a LiveUrlResponseTask posted on the job queue, and a failure is
 * reported at once.
 */
package app.dlna.url;

import hessian.Qimo;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.json.JSONObject;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.HttpException;

import app.cast.state.ErrorDescriptions;

class LiveUrlCallback implements IHttpCallback<JSONObject> {

    final LiveUrlProvider owner;

    final QimoDevicesDesc desc;

    final Qimo qimo;

    final RateCallback listener;

    LiveUrlCallback(LiveUrlProvider provider, QimoDevicesDesc desc, Qimo qimo, RateCallback listener) {
        this.owner = provider;
        this.desc = desc;
        this.qimo = qimo;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        JobManagerUtils.postRunnable(new LiveUrlResponseTask(this, response), "CastLiveM3u8Request");
    }

    @Override
    public void onErrorResponse(HttpException e) {
        // Status code is 0 when the exception or its network response is missing; the same full
        // code goes to both the error report and the listener.
        int code = e != null && e.getNetworkResponse() != null ? e.getNetworkResponse().statusCode : 0;
        String mKerrorCode = ErrorDescriptions.buildFullErrorCode(code, desc, "4");
        owner.deliverDashRequestError(mKerrorCode, "", desc, qimo);
        if (listener != null) {
            listener.onError(mKerrorCode);
        }
    }
}
