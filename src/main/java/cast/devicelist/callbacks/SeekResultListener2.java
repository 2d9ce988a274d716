/*
 * Logs the result of a seek sent by CastControlPresenter, at error level when it failed.
 */
package cast.devicelist.callbacks;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class SeekResultListener2 implements IQimoResultListener {
    final CastControlPresenter owner;

    SeekResultListener2(CastControlPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        DlnaLog.logDebug(CastControlPresenter.TAG, "mSeekListener # result: ", result);

        // A null result only reaches the debug line above. Only a non-null result that reports
        // failure logs its error code.
        if (result != null && !result.isSuccess()) {
            DlnaLog.logError(CastControlPresenter.TAG, "mSeekListener # error code is : ", result.getErrorCode());
        }
    }
}
