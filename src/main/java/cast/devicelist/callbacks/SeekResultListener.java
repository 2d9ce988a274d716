/*
 * Handles the result of a seek command. Every result, null included, goes to the debug log, and a
 * non-null result that reports failure also has its error code logged as an error. A null result
 * is not treated as a failure.
 */
package cast.devicelist.callbacks;

import cast.util.DlnaLog;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class SeekResultListener implements IQimoResultListener {
    final CastPlayerPresenter owner;

    SeekResultListener(CastPlayerPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        DlnaLog.logDebug(CastPlayerPresenter.TAG, "mSeekListener # result: ", qimoActionBaseResult);
        if (qimoActionBaseResult != null && !qimoActionBaseResult.isSuccess()) {
            DlnaLog.logError(CastPlayerPresenter.TAG, "mSeekListener # error code is : ", qimoActionBaseResult.getErrorCode());
        }
    }
}
