/*
 * Sends actions to the plugin module that ModuleManager returns, either synchronously, returning a
 * QimoParcelable, or asynchronously, reporting a QimoActionBaseResult through a listener. Both
 * paths first build a PluginExBean with buildQimoPluginExBean, which rejects ids without the
 * action bit and writes this instance's package token and the optional input into the bean's
 * Bundle. The synchronous path reads its answer from the "data" key of the returned bean. The
 * asynchronous path hands a PluginResultCallback to the module, and that callback reads the
 * "result" key instead.
 */
package qimo.qiyi.cast.processor;

import cast.util.DlnaLog;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Keep;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.teldetix.video.qimo.parameterdata.QimoParcelable;
import org.velreren.video.module.icommunication.EmptyCommunication;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;

/**
 * function: QimoAction调用和数据传送Call
 */
@Keep
public class ActionProcessor {
    
    private static final String TAG = ActionProcessor.class.getSimpleName();
    /**
     * Package-visible so PluginResultCallback can log under the same tag, which is the class name
     * followed directly by the package token.
     */
    final String TAG_HOST;
    
    /**
     * A single-bit mask (0x2000). An id qualifies only when this bit is set, so 8193 passes (8193
     * & 8192 == 8192) and 4096 fails (4096 & 8192 == 0).
     */
    private static final int QIMO_ACTION_MARK = 8192;
    
    private final String PACKAGE_TOKEN;
    
    public ActionProcessor(String packageToken) {
        this.PACKAGE_TOKEN = packageToken;
        this.TAG_HOST = TAG + PACKAGE_TOKEN;
    }
    
    /**
     * function: 构建发送给Qimo插件的PluginExBean，actionId不是Qimo动作时返回null
     */
    private PluginExBean buildQimoPluginExBean(int actionId, QimoParcelable paramParcelableData) {
        
        if ((actionId & QIMO_ACTION_MARK) != QIMO_ACTION_MARK) {
            DlnaLog.logWarning(TAG_HOST, "ActionId is not QimoActionId # ");
            return null;
        }
        
        // create a paramExBean with plugin actionId
        PluginExBean paramExBean = new PluginExBean(actionId, "com.velreren.plugin.qimo");
        
        // The bean may come without a Bundle, so one is created and attached before anything is
        // written into it.
        Bundle paramExBundle = paramExBean.getBundle();
        if (paramExBundle == null) {
            paramExBundle = new Bundle();
            paramExBean.setBundle(paramExBundle);
        }
        
        // Always written, even when the token is null, so the plugin can tell which caller sent
        // the request.
        paramExBundle.putString("package", PACKAGE_TOKEN);
        
        // A null input leaves the "data" key absent rather than storing null.
        if (paramParcelableData != null) {
            // put data to bundle
            paramExBundle.putParcelable("data", paramParcelableData);
        }
        
        return paramExBean;
    }
    
    /**
     * Returns null on every failure: a non-action id, a missing or placeholder module, a null
     * result bean or Bundle, or a "data" value that is not a QimoParcelable.
     */
    public QimoParcelable doQimoAction(int actionId, QimoParcelable paramParcelableData) {
        
        PluginExBean paramExBean = buildQimoPluginExBean(actionId, paramParcelableData);
        if (paramExBean == null) {
            DlnaLog.logWarning(TAG_HOST, "CallQimoPlugin with Null paramExBean # ");
            return null;
        }
        
        DlnaLog.logDebug(TAG_HOST, "doQimoAction # ", actionId, "!");
        
        // get PluginModule from ModuleManager
        ICommunication basePlugin = ModuleManager.getInstance().getPluginModule();
        
        // An EmptyCommunication placeholder is treated the same as no module at all.
        if ((basePlugin == null) || (basePlugin instanceof EmptyCommunication)) {
            DlnaLog.logWarning(TAG_HOST, "Got Empty basePlugin # ");
            return null;
        }
        
        DlnaLog.logDebug(TAG_HOST, "doQimoAction # ", actionId, ",before getDataFromModule!");
        // The cast assumes the module answers with a PluginExBean; any other type would throw
        // ClassCastException here.
        PluginExBean resultExBean = (PluginExBean) basePlugin.getDataFromModule(paramExBean);
        DlnaLog.logDebug(TAG_HOST, "doQimoAction # ", actionId, ",after getDataFromModule!");
        
        if (resultExBean == null) {
            DlnaLog.logWarning(TAG_HOST, "Got Empty resultExBean # ");
            return null;
        }
        
        Bundle resultBundle = resultExBean.getBundle();
        if (resultBundle == null) {
            DlnaLog.logWarning(TAG_HOST, "Got Empty resultExBean Bundle # ");
            return null;
        }
        
        // Reads the same "data" key used for the input; the asynchronous path uses "result"
        // instead.
        Parcelable resultPubParcelable = resultBundle.getParcelable("data");
        DlnaLog.logDebug(TAG_HOST, "doQimoAction # ", actionId, ",get Parcelable!");
        
        // instanceof is also false for null, so a missing key falls through to the warning and a
        // null return.
        if (resultPubParcelable instanceof QimoParcelable) {
            return (QimoParcelable) resultPubParcelable;
        }
        
        DlnaLog.logWarning(TAG_HOST, "Got Data type unknow # ");
        return null;
    }
    
    /**
     * A null listener returns false with no callback. Every other early failure both calls the
     * listener with FAIL and returns false, so callers must not treat the two signals as separate
     * failures.
     */
    public boolean asyncDoQimoAction(int actionId, QimoParcelable paramParcelableData, IQimoResultListener listener) {
        
        if (listener == null) {
            DlnaLog.logWarning(TAG_HOST, "AsyncDoQimoAction with Null IQimoResultListener # ");
            return false;
        }
        
        PluginExBean paramExBean = buildQimoPluginExBean(actionId, paramParcelableData);
        if (paramExBean == null) {
            DlnaLog.logWarning(TAG_HOST, "AsyncCallQimoPlugin with Null paramExBean# ");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return false;
        }
        
        DlnaLog.logDebug(TAG_HOST, "asyncDoQimoAction # ", actionId, "!");
        
        // get PluginModule from ModuleManager
        ICommunication basePlugin = ModuleManager.getInstance().getPluginModule();
        
        if ((basePlugin == null) || (basePlugin instanceof EmptyCommunication)) {
            DlnaLog.logWarning(TAG_HOST, "Got Empty basePlugin # ");
            listener.onQimoResult(QimoActionBaseResult.FAIL);
            return false;
        }
        
        // The processor is passed along only so the callback can log under TAG_HOST.
        PluginResultCallback resultBack = new PluginResultCallback(this, listener);
        
        DlnaLog.logDebug(TAG_HOST, "asyncDoQimoAction # ", actionId, ",before sendDataToModule!");
        // call sendDataToModule
        basePlugin.sendDataToModule(paramExBean, resultBack);
        DlnaLog.logDebug(TAG_HOST, "asyncDoQimoAction # ", actionId, ",after sendDataToModule!");
        
        // True means the request was handed to the module, not that the action succeeded; the
        // outcome arrives later through the listener.
        return true;
    }
}
