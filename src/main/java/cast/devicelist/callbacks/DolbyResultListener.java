/*
 * Logs whether a Dolby resolution change sent by CastControlPresenter succeeded.
 */
package cast.devicelist.callbacks;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class DolbyResultListener implements IQimoResultListener {
    final CastControlPresenter owner;

    DolbyResultListener(CastControlPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        // A null result is logged as not successful.
        DlnaLog.logDebug(CastControlPresenter.TAG, " dolby change Resolution success?", result != null && result.isSuccess());
    }
}
