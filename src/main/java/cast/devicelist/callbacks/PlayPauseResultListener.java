/*
 * Receives the result of a play or pause command and only writes it, which may be null, to the
 * debug log under CastPlayerPresenter's tag; it takes no other action on success or failure.
 */
package cast.devicelist.callbacks;

import cast.util.DlnaLog;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class PlayPauseResultListener implements IQimoResultListener {
    final CastPlayerPresenter owner;

    PlayPauseResultListener(CastPlayerPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        DlnaLog.logDebug(CastPlayerPresenter.TAG, "onKeyPlayPauseClicked # performPlayPause result:", result);
    }
}
