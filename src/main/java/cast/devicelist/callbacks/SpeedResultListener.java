/*
 * Logs whether a speed change requested by SpeedPanel succeeded, under SpeedPanel's tag; nothing
 * else is done with the result.
 */
package cast.devicelist.callbacks;

import cast.util.DlnaLog;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class SpeedResultListener implements IQimoResultListener {

    final SpeedPanel panelController;

    SpeedResultListener(SpeedPanel panelController) {
        this.panelController = panelController;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        // A null result is neither logged nor acted on.
        if (result != null) {
            DlnaLog.logDebug(SpeedPanel.TAG, " onSpeedItemSelected result is : ", result.isSuccess());
        }
    }
}
