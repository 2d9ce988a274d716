/*
 * Result callback that pushes the stored Qimo with its source string once the earlier action has
 * finished.
 */
package app.cast.control;

import hessian.Qimo;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class PushNextVideoListener implements IQimoResultListener {

    PushNextVideoListener(DlnaCastController controller, Qimo qimo, String source) {
        this.controller = controller;
        this.qimo = qimo;
        this.source = source;
    }

    final DlnaCastController controller;
    final Qimo qimo;
    final String source;

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        // The result is not read, so the push goes ahead on success, on failure and on a null
        // result.
        DlnaLog.logDebug(DlnaCastController.TAG, "pushNextVideo # push after stop.");
        controller.pushVideo(qimo, source);
    }
}
