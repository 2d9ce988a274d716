/*
 * Logs the outcome of a DLNA set-volume request under the controller's tag, using -1 as the error
 * code when the result object is null.
 */
package cast.volume;

import cast.util.DlnaLog;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

final class VolumeResultListener implements IQimoResultListener {
    VolumeResultListener() {
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        int errorCode = qimoActionBaseResult != null ? qimoActionBaseResult.getErrorCode() : -1;
        DlnaLog.logDebug(VolumeController.TAG, " action volume is back ", Integer.valueOf(errorCode), "");
    }
}
