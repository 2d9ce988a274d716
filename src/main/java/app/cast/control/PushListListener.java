/*
 * Pushes a video list to the cast device again and again, driven by the player data center's
 * push-list counter. Success resets the counter and failure counts it down. While isNeedPushList
 * stays true, the same list is pushed again with this listener as its callback. Each retry
 * therefore comes back through onQimoResult.
 */
package app.cast.control;

import java.util.List;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;

class PushListListener implements IQimoResultListener {

    PushListListener(DlnaCastController controller, String source, List list) {
        this.controller = controller;
        this.source = source;
        this.list = list;
    }

    final DlnaCastController controller;
    final String source;
    final List list;

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        boolean isSuccess = qimoActionBaseResult != null && qimoActionBaseResult.isSuccess();
        DlnaLog.logDebug("PLAYER_CAST", DlnaCastController.TAG, " push list from ", source, " result = ", isSuccess);
        if (isSuccess) {
            controller.playerDataCenter.resetPushList();
        } else {
            controller.playerDataCenter.countDownPushList();
        }

        // Checked after both outcomes; when it stops depends on how resetPushList and
        // countDownPushList leave the counter.
        if (controller.playerDataCenter.isNeedPushList()) {
            controller.playActionDispatcher.pushVideoList(list, this);
        }
    }
}
