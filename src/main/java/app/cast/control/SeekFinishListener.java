/*
 * Wraps an optional seek-result listener. It first marks the offline cache manager's fake time as
 * overridable, then passes the same result on unchanged.
 */
package app.cast.control;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class SeekFinishListener implements IQimoResultListener {

    SeekFinishListener(DlnaCastController controller, IQimoResultListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    final DlnaCastController controller;
    final IQimoResultListener listener;

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        DlnaLog.logDebug(DlnaCastController.TAG, "onSeekFinishResult # result: ", result != null && result.isSuccess());
        // Runs for failed and null results too, and before forwarding, so the wrapped listener
        // already sees the updated cache state.
        controller.offlineCacheManager.markFakeTimeOverridable();
        if (listener != null) {
            listener.onQimoResult(result);
        }
    }
}
