/*
 * Logs the result of a play/pause command sent by CastControlPresenter.
 */
package cast.devicelist.callbacks;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class PlayPauseResultListener2 implements IQimoResultListener {
    final CastControlPresenter owner;

    PlayPauseResultListener2(CastControlPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        // The result is only logged, and nothing acts on it.
        DlnaLog.logDebug(CastControlPresenter.TAG, "onKeyPlayPauseClicked # performPlayPause result:", result);
    }
}
