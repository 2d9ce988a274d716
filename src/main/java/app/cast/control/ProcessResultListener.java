/*
 * Clears KeyEventHandler's processing flag whenever a result arrives, whether it is a success, a
 * failure or null, and logs the result.
 */
package app.cast.control;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class ProcessResultListener implements IQimoResultListener {
    final KeyEventHandler owner;

    ProcessResultListener(KeyEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        DlnaLog.logDebug(KeyEventHandler.TAG, "onQimoResult # process result: ", result);
        this.owner.processing = false;
    }
}
