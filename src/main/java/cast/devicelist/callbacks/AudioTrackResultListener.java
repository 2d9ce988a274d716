/*
 * Logs the outcome of an audio track change requested by AudioTrackSelector; a null result is
 * logged as a failure, and any other result is logged with its own isSuccess flag.
 */
package cast.devicelist.callbacks;

import cast.util.DlnaLog;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class AudioTrackResultListener implements IQimoResultListener {
    final AudioTrackSelector owner;

    AudioTrackResultListener(AudioTrackSelector owner) {
        this.owner = owner;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        DlnaLog.logInfo(AudioTrackSelector.TAG, "onAudioTrackItemSelected  result = ", null != qimoActionBaseResult && qimoActionBaseResult.isSuccess());
    }
}
