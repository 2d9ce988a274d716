/*
 * Logs the result of a danmaku command sent by CastControlPresenter, warning only when a skip
 * result reports that it did not skip.
 */
package cast.devicelist.callbacks;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.callbackresult.QimoActionSkipResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class DanmakuResultListener implements IQimoResultListener {
    final CastControlPresenter owner;

    DanmakuResultListener(CastControlPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        DlnaLog.logDebug(CastControlPresenter.TAG, " mGotDanmakuStateResult got result");
        // Null results are ignored. Result types other than QimoActionSkipResult never warn, even
        // when they carry an error code.
        if (result != null) {
            int errorCode = result.getErrorCode();
            if (result instanceof QimoActionSkipResult && !((QimoActionSkipResult) result).isSkip()) {
                DlnaLog.logWarning(CastControlPresenter.TAG, " setDanmaku failed errorCode is " + errorCode);
            }
        }

    }
}
