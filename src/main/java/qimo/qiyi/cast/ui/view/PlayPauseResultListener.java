/*
 * Result callback for a play or pause request issued from TouchPanelInPlugin. It only logs the
 * returned QimoActionBaseResult under the plugin's tag and takes no further action.
 */
package qimo.qiyi.cast.ui.view;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class PlayPauseResultListener
        implements IQimoResultListener {
    final TouchPanelInPlugin plugin;

    PlayPauseResultListener(TouchPanelInPlugin touchPanelInPlugin) {
        this.plugin = touchPanelInPlugin;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        DlnaLog.logDebug(TouchPanelInPlugin.TAG, "onTouchEvent # performPlayPause result:", qimoActionBaseResult);
    }
}
