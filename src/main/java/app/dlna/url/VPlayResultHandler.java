/*
 * Handles the result of a VPlay data request made for a DlnaUrlCallback. On success it calls
 * getDlnaVideoUrl again with the returned video, false, an empty string and the callback's
 * autoRefresh flag. On failure it turns the code into a full error code with "1" and passes it to
 * notifyResult.
 */
package app.dlna.url;

import hessian.Qimo;

import app.dlna.cast.listener.DashListener;
import app.cast.state.ErrorDescriptions;
import cast.util.DlnaLog;

class VPlayResultHandler implements DashListener {

    final DlnaUrlCallback owner;

    VPlayResultHandler(DlnaUrlCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Qimo video) {
        DlnaLog.logError(DlnaUrlFetcher.TAG, "getDlnaVideoUrl # requestVPlayData success ");
        owner.outer.getDlnaVideoUrl(video, owner.callback, false, "", owner.autoRefresh);
    }

    @Override
    public void onFailed(String error_code) {
        DlnaLog.logError(DlnaUrlFetcher.TAG, "getDlnaVideoUrl # requestVPlayData code is ", error_code);
        String mKerrorCode = ErrorDescriptions.buildFullErrorCode(error_code, owner.desc, "1");
        owner.outer.notifyResult(mKerrorCode, owner.outer.buildEncodedParams(), owner.desc, owner.qimo, owner.callback);
    }
}
