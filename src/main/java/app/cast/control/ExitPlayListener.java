/*
 * Logs the outcome of the cast-stop command sent when leaving playback, with no other effect.
 */
package app.cast.control;

import cast.util.DlnaLog;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class ExitPlayListener implements IQimoResultListener {
    final DlnaCastController owner;

    ExitPlayListener(DlnaCastController dlnaCastController) {
        owner = dlnaCastController;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        boolean isSuccess;
        // A null result is logged as false, so a missing result and a failed stop look identical
        // in the log.
        if (qimoActionBaseResult != null) {
            isSuccess = qimoActionBaseResult.isSuccess();
        } else {
            isSuccess = false;
        }
        DlnaLog.logDebug(DlnaCastController.TAG, " onExitQimoPlay castStop command result is : ", Boolean.valueOf(isSuccess).toString());
    }
}
