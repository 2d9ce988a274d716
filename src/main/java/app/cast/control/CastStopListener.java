/*
 * Logs whether the cast-stop command sent during a device switch succeeded, and takes no other
 * action on the result.
 */
package app.cast.control;

import cast.util.DlnaLog;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class CastStopListener implements IQimoResultListener {
    final DlnaCastController owner;

    CastStopListener(DlnaCastController dlnaCastController) {
        owner = dlnaCastController;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        // A null result is ignored, so nothing is logged when no result object arrives.
        if (qimoActionBaseResult != null) {
            DlnaLog.logDebug(DlnaCastController.TAG, " pushVideoToNewDevice # castStop result is : ", qimoActionBaseResult.isSuccess());
        }
    }
}
