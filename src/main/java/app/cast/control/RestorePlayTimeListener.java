/*
 * Ends a DLNA play-time restore: it clears the stored seek time and logs whether the seek worked.
 */
package app.cast.control;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class RestorePlayTimeListener implements IQimoResultListener {

    RestorePlayTimeListener(DlnaCastController controller) {
        this.controller = controller;
    }

    final DlnaCastController controller;

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        // Cleared before the outcome is checked, so a failed or null result also drops the saved
        // time.
        controller.playerDataCenter.setSeekTime(0);
        boolean isSuccess = qimoActionBaseResult != null && qimoActionBaseResult.isSuccess();
        if (isSuccess) {
            DlnaLog.logDebug(DlnaCastController.TAG, " restoreDlnaPlayTime # seek OK!");
        } else {
            DlnaLog.logWarning(DlnaCastController.TAG, " restoreDlnaPlayTime # seek failed!");
        }
    }
}
