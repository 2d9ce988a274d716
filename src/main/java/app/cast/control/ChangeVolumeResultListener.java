/*
 * Callback for the single DLNA volume change that only logs the returned error code under
 * TouchProcessor.TAG, using -1 when the result is null, and takes no other action.
 */
package app.cast.control;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class ChangeVolumeResultListener
        implements
        IQimoResultListener {
    final VolumeChangeTask owner;

    ChangeVolumeResultListener(VolumeChangeTask owner) {
        this.owner = owner;
    }

    public void onQimoResult(QimoActionBaseResult result) {
        int code = result != null ? result.getErrorCode() : -1;
        DlnaLog.logInfo(TouchProcessor.TAG, "changeVolume # errorCode:", code);
    }
}
