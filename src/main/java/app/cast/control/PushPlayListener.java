/*
 * Logs whether the play action sent during a cast push succeeded, under the CastController tag;
 * the callback has no effect beyond the log line.
 */
package app.cast.control;

import cast.util.DlnaLog;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class PushPlayListener implements IQimoResultListener {
    final PushResultListener handler;

    PushPlayListener(PushResultListener pushResultListener) {
        handler = pushResultListener;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        String msg;
        // A null result is logged as "unknow" instead of false, so a missing result stays
        // distinguishable from a failed one.
        if (qimoActionBaseResult == null) {
            msg = "unknow";
        } else {
            msg = Boolean.valueOf(qimoActionBaseResult.isSuccess()).toString();
        }
        DlnaLog.logDebug(CastController.TAG, "castPush # play action success? ", msg);
    }
}
