/*
 * Turns the plugin module's asynchronous answer into a single call to
 * IQimoResultListener.onQimoResult for each onSuccess or onFail. A real result is taken from the
 * "result" key of the returned Bundle. Every missing or unexpected value, and every failure, is
 * reported as QimoActionBaseResult.FAIL.
 */
package qimo.qiyi.cast.processor;

import cast.util.DlnaLog;

import android.os.Bundle;
import android.os.Parcelable;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.plugin.exbean.PluginExBean;

class PluginResultCallback extends Callback<PluginExBean> {
    
    final ActionProcessor processor;
    final IQimoResultListener listener;
    
    PluginResultCallback(ActionProcessor processor, IQimoResultListener listener) {
        super();
        this.processor = processor;
        this.listener = listener;
    }
    
    @Override
    public void onSuccess(PluginExBean resultExBean) {
        
        DlnaLog.logDebug(processor.TAG_HOST, "asyncDoQimoAction # success!");
        
        // A null bean, a null Bundle and a non-result parcelable all end the same way, with FAIL
        // and an early return.
        if (resultExBean == null) {
            DlnaLog.logWarning(processor.TAG_HOST, "Got Empty resultExBean # ");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        Bundle resultBundle = resultExBean.getBundle();
        if (resultBundle == null) {
            DlnaLog.logWarning(processor.TAG_HOST, "Got Empty resultExBean Bundle # ");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return;
        }
        
        // The key here is "result", unlike the "data" key the synchronous path reads.
        Parcelable resultPubParcelable = resultBundle.getParcelable("result");
        if (resultPubParcelable instanceof QimoActionBaseResult) {
            QimoActionBaseResult actionResult = (QimoActionBaseResult) resultPubParcelable;
            listener.onQimoResult(actionResult);
        } else {
            DlnaLog.logWarning(processor.TAG_HOST, "Got Data type unknow # ");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
        }
        
    }
    
    @Override
    public void onFail(Object obj) {
        // The failure object is ignored; every failure is reported as plain FAIL.
        DlnaLog.logWarning(processor.TAG_HOST, "Callback<PluginExBean> onFail() # ");
        listener.onQimoResult(QimoActionBaseResult.FAIL);
    }
    
}
