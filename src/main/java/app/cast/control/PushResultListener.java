/*
 * Forwards a push result to the caller's listener first. Then, only for a non-null successful
 * result, it records the pushed video's tv_id with the session's current view id and issues play
 * through a PushPlayListener that wraps this listener. A failed or null result reaches only the
 * caller.
 */
package app.cast.control;

import hessian.Qimo;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaUtils;

class PushResultListener implements IQimoResultListener {
    final CastController castController;
    final IQimoResultListener listener;
    final Qimo qimo;

    PushResultListener(CastController castController, IQimoResultListener listener, Qimo qimo) {
        this.castController = castController;
        this.listener = listener;
        this.qimo = qimo;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        this.listener.onQimoResult(result);
        if (result != null && result.isSuccess()) {
            DlnaUtils.setLastDlnaViewId(this.qimo.getTv_id(), this.castController.playerSession.getViewId());
            this.castController.play(new PushPlayListener(this));
        }

    }
}
