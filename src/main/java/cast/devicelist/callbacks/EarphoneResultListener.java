/*
 * Logs whether an earphone command sent by CastControlPresenter succeeded.
 */
package cast.devicelist.callbacks;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class EarphoneResultListener implements IQimoResultListener {
    final CastControlPresenter owner;

    EarphoneResultListener(CastControlPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        // Stays false for a null result, so a missing result is logged as a failure.
        boolean success = false;
        if (result != null) {
            success = result.isSuccess();
        }

        DlnaLog.logDebug(CastControlPresenter.TAG, " earphone command is success ", String.valueOf(success));
    }
}
