/*
 * Wraps the caller's listener for CastController.changeView. The push result is passed on first,
 * and only a non-null successful result sends the new view id through CastActionSender, so a
 * failed re-push produces no view action.
 */
package app.cast.control;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import cast.util.DlnaLog;
import qimo.cast.action.CastActionSender;

class ViewChangeListener implements IQimoResultListener {
    final IQimoResultListener listener;
    final CastController castController;
    final int viewId;

    ViewChangeListener(CastController castController, IQimoResultListener listener, int viewId) {
        this.castController = castController;
        this.listener = listener;
        this.viewId = viewId;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        this.listener.onQimoResult(result);
        if (result != null && result.isSuccess()) {
            DlnaLog.logDebug(CastController.TAG, "changeView # send event viewId:", this.viewId);
            CastActionSender.sendAction2813(this.viewId);
        }

    }
}
