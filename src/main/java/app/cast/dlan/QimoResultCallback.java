/*
 * Adapts a Qimo result listener to the module Callback given with action 548: a non-null
 * successful result goes to onSuccess, while null or a failure goes to onFail with the same,
 * possibly null, result.
 */
package app.cast.dlan;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.video.module.icommunication.Callback;

class QimoResultCallback implements IQimoResultListener {

    final Callback     callback ;
    final DlanCommunication owner ;

    QimoResultCallback(DlanCommunication owner, Callback callback ) {
        this.owner = owner ;
        this.callback = callback ;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        if (result != null && result.isSuccess()) {
            this.callback.onSuccess(result) ;
        } else {
            this.callback.onFail(result) ;
        }
    }

}
