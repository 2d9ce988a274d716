/*
 * Result callback for swipe seeks. It logs the error code of a failed result. Only when built with
 * notifyFinish true does it mark the offline cache's fake time as overridable.
 */
package app.cast.control;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class SwipeSeekListener implements IQimoResultListener {

    SwipeSeekListener(DlnaCastController controller, boolean notifyFinish) {
        this.controller = controller;
        this.notifyFinish = notifyFinish;
    }

    final DlnaCastController controller;
    final boolean notifyFinish;

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        DlnaLog.logDebug(DlnaCastController.TAG, "sendSwipeSeek # result:", result);
        // A null result is neither logged as an error nor checked further.
        if (result != null && !result.isSuccess()) {
            DlnaLog.logError(DlnaCastController.TAG, "sendSwipeSeek # error code is : ", result.getErrorCode());
        }

        // Depends only on the constructor flag, not on whether the seek succeeded.
        if (notifyFinish) {
            controller.offlineCacheManager.markFakeTimeOverridable();
        }
    }
}
