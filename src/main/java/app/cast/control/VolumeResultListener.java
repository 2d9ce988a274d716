/*
 * Logs each volume result for KeyEventHandler and also logs the error code when a non-null result
 * reports failure. It changes no state, and a null result is only logged.
 */
package app.cast.control;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class VolumeResultListener implements IQimoResultListener {

    final KeyEventHandler owner;

    VolumeResultListener(KeyEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        DlnaLog.logDebug(KeyEventHandler.TAG, "mVolumeListener # result: ", result);
        if (result != null && !result.isSuccess()) {
            DlnaLog.logError(KeyEventHandler.TAG, "mVolumeListener # error code is : ", result.getErrorCode());
        }

    }
}
