/*
 * Sends a numbered cast action to the plugin module and unwraps the plugin's answer. Each request
 * is a PluginExBean built from the current caller package and action id, with the last rate code
 * and an optional Parcelable in its Bundle. The shared singleton passes it to ModuleManager's
 * plugin module and returns the Serializable stored under "result" in the reply Bundle. The static
 * query helpers each call one fixed action and turn the untyped answer into a typed value, falling
 * back to a default when the type does not match.
 */
package qimo.cast.action;

import app.cast.CastDataCenter;

import cast.util.DlnaLog;

import android.os.Bundle;
import android.os.Parcelable;

import hessian.Qimo;

import java.io.Serializable;

import org.velreren.video.module.icommunication.EmptyCommunication;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;

/**
 * 把投屏Action发送给插件模块，并返回插件的结果.
 */
public class CastActionPluginProcessor {

    /**
     * Returns null when CastDataCenter has no caller package, so no request is built for a caller
     * that is not a plugin. "HashCode" is added only when the new bean had no Bundle yet; "Data"
     * is added to whichever Bundle is used, and only when data is non-null.
     */
    private PluginExBean buildPluginExBean(int event, Parcelable data) {
        String callerPackage = CastDataCenter.getInstance().getCallerPackage();
        if (!CastDataCenter.getInstance().hasCallerPackage()) {
            DlnaLog.logWarning("CastActionPluginProcessor", "buildPluginExBean # Caller is NOT Plugin!");
            return null;
        }
        DlnaLog.logWarning("CastActionPluginProcessor", "buildPluginExBean # Caller is:",
                callerPackage, ",ActionId:" + event);
        PluginExBean paramExBean = new PluginExBean(event, callerPackage);
        Bundle extcondition = paramExBean.getBundle();
        if (extcondition == null) {
            extcondition = new Bundle();
            extcondition.putInt("HashCode", CastDataCenter.getInstance().getLastRateCode());
            paramExBean.setBundle(extcondition);
        }
        if (data != null) {
            extcondition.putParcelable("Data", data);
        }
        return paramExBean;
    }

    private CastActionPluginProcessor() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily under the JVM's class-initialization locking.
     */
    private static class InstanceHolder {
        static CastActionPluginProcessor instance = new CastActionPluginProcessor();
    }

    public static CastActionPluginProcessor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns null in four cases: no caller package, no plugin module or an EmptyCommunication
     * one, a null reply bean, or a reply without a Bundle. Otherwise it returns the "result"
     * entry, which may itself be null.
     */
    public Object call(int actionId, Parcelable data) {
        PluginExBean paramExBean = buildPluginExBean(actionId, data);
        if (paramExBean == null) {
            DlnaLog.logWarning("CastActionPluginProcessor", "doCastAction # with Null paramExBean!");
            return null;
        }
        ICommunication basePlugin = ModuleManager.getInstance().getPluginModule();
        if (basePlugin == null || basePlugin instanceof EmptyCommunication) {
            DlnaLog.logWarning("CastActionPluginProcessor", "doCastAction # Got Empty basePlugin");
            return null;
        }
        DlnaLog.logWarning("CastActionPluginProcessor", "doCastAction # " + actionId);
        PluginExBean resultExbean = (PluginExBean) basePlugin.getDataFromModule(paramExBean);
        //接受返回数据
        DlnaLog.logWarning("CastActionPluginProcessor",
                "doCastAction # resultExbean is:" + resultExbean);

        if (resultExbean == null) {
            DlnaLog.logWarning("CastActionPluginProcessor",
                    "doCastAction # Got Empty resultExBean # ");
            return null;
        }
        Bundle resultbundle = resultExbean.getBundle();
        if (resultbundle == null) {
            DlnaLog.logWarning("CastActionPluginProcessor",
                    "doCastAction # Got Empty resultExBean Bundle # ");
            return null;
        }
        Serializable result = resultbundle.getSerializable("result");
        DlnaLog.logWarning("CastActionPluginProcessor", "doCastAction # result is:" + result);
        return result;
    }

    public Object call(int actionId) {
        return call(actionId, null);
    }

    /**
     * Each helper checks the reply type before unboxing, so a null or mismatched answer yields the
     * helper's own default instead of an exception. The defaults differ: 0 here, -1 for 3805 and
     * 3801, "" for 3807, and null for 3804.
     */
    public static int queryInt3802() {
        Object obj = CastActionPluginProcessor.getInstance().call(3802);
        if (obj instanceof Integer) {
            return (int) obj;
        }
        return 0;
    }

    public static String queryString3807() {
        Object obj = CastActionPluginProcessor.getInstance().call(3807);
        if (obj instanceof String) {
            return (String) obj;
        } else {
            return "";
        }
    }

    public static boolean queryBoolean3806() {
        Object obj = CastActionPluginProcessor.getInstance().call(3806);
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        return false;
    }

    /**
     * The plugin answers this action with an Integer that is read as a flag. For example, 2 gives
     * true, 0 gives false, and a non-Integer gives false.
     */
    public static boolean queryFlag3803() {
        Object obj = CastActionPluginProcessor.getInstance().call(3803);
        if (obj instanceof Integer) {
            return (int) obj != 0;
        }
        return false;
    }

    /**
     * Unlike the other boolean helpers, this one defaults to true: any answer that is not a
     * Boolean, including null, gives true.
     */
    public static boolean queryBoolean3811() {
        Object obj = CastActionPluginProcessor.getInstance().call(3811);
        return !(obj instanceof Boolean) || (boolean) obj;
    }

    public static int queryInt3805() {
        Object obj = CastActionPluginProcessor.getInstance().call(3805);
        if (obj instanceof Integer) {
            return (int) obj;
        }
        return -1;
    }

    public static Qimo queryQimo3804() {
        Object obj = CastActionPluginProcessor.getInstance().call(3804);
        if (obj instanceof Qimo) {
            return (Qimo) obj;
        }
        return null;
    }

    public static int queryInt3801() {
        Object obj = CastActionPluginProcessor.getInstance().call(3801);
        if (obj instanceof Integer) {
            return (int) obj;
        }
        return -1;
    }

    public static boolean isPlayBack() {
        Object obj = CastActionPluginProcessor.getInstance().call(3808);
        DlnaLog.logDebug("CastActionPluginProcessor", " currentVideoIsPlayBack isPlayBack is : ", obj);
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        return false;
    }

    public static boolean isSupportSeek() {
        Object obj = CastActionPluginProcessor.getInstance().call(3809);
        DlnaLog.logDebug("CastActionPluginProcessor", " currentVideoIsSupportSeek isSupportSeek is : ", obj);
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        return false;
    }

    /**
     * Defaults to true when the answer is missing or not a Boolean, while isPlayBack and
     * isSupportSeek default to false.
     */
    public static boolean isSupportPause() {
        Object obj = CastActionPluginProcessor.getInstance().call(3810);
        DlnaLog.logDebug("CastActionPluginProcessor", " currentVideoIsSupportPause isSupportPause is : ", obj);
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        return true;
    }
}
