/*
 * Wraps a connect listener so the router's protocol resolver refreshes its current protocol before
 * the wrapped listener receives the result.
 */
package app.cast.control;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class ConnectResultWrapper implements IQimoResultListener {
    final CastCommandRouter owner;
    final IQimoResultListener listener;

    ConnectResultWrapper(CastCommandRouter router, IQimoResultListener iQimoResultListener) {
        owner = router;
        listener = iQimoResultListener;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        // The refresh comes first so the inner listener sees the updated protocol, and it runs
        // even for null or failed results.
        owner.protocolResolver.updateCurrentProtocol();
        listener.onQimoResult(qimoActionBaseResult);
    }
}
