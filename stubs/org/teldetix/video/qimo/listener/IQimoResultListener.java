// Stand-in for the host app's IQimoResultListener: callback of every asynchronous cast action.
package org.teldetix.video.qimo.listener;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;

public interface IQimoResultListener {
    void onQimoResult(QimoActionBaseResult result);
}
