/*
 * Handles a video push result: it stores the video in the player data center, and on success
 * notifies push observers, may push the video list and show a control-mode tip, then reports the
 * outcome to the controller.
 */
package app.cast.control;

import cast.util.DlnaUtils;

import hessian.Qimo;

import qimo.cast.action.ObserverRegistry;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class PushResultListener2 implements IQimoResultListener {
    final DlnaCastController owner;
    final Qimo qimo;

    PushResultListener2(DlnaCastController dlnaCastController, Qimo qimo) {
        owner = dlnaCastController;
        this.qimo = qimo;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        boolean isSucc;

        if (qimoActionBaseResult != null && qimoActionBaseResult.isSuccess()) {
            isSucc = true;
        } else {
            isSucc = false;
        }
        // The video is stored before any branch, so it is kept even when the push failed or the
        // result is null.
        owner.playerDataCenter.setQimo(qimo, "pushVideoCastPush");
        if (isSucc) {
            ObserverRegistry.notifyPushed();
            // The video list follows only when the device speaks the Qimo protocol.
            if (owner.castDeviceManager.isQimoProtocol()) {
                owner.pushVideoListFrom(qimo, "push");
            }
            // The tip path runs only for pushes whose source is "video" and only while the tip has
            // not been shown.
            if ("video".equals(owner.playerDataCenter.getPushSource()) && !DlnaUtils.hasShowChangeControlModelTip()) {
                owner.updateKeyPanelShowCountAndShowTip();
            }
        }
        // The controller is called for both outcomes and receives the raw result, which may be
        // null.
        owner.onVideoPushCallBack(isSucc, qimoActionBaseResult);
    }
}
