package app.cast.control;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

/**
 * Refreshes the current protocol before the caller's listener sees a connect result, whether or
 * not the connect succeeded.
 */
class ConnectResultWrapper implements IQimoResultListener {
    final CastController2 owner;
    final IQimoResultListener listener;

    ConnectResultWrapper(CastController2 controller2, IQimoResultListener iQimoResultListener) {
        owner = controller2;
        listener = iQimoResultListener;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        owner.protocolResolver.updateCurrentProtocol();
        listener.onQimoResult(qimoActionBaseResult);
    }
}
