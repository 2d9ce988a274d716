/*
 * Sends smart-device events from the plugin to the host's plugin module. sendQimoEvent packs the
 * action id, plugin id and an optional Parcelable into a PluginExBean through
 * buildQimoEventExBean, then passes it to the module from ModuleManager, dropping the event with a
 * log line when that module is null or an EmptyCommunication. The single instance lives in a
 * holder class, so it is created on the first getInstance call and class initialisation makes that
 * thread-safe.
 */
package com.velreren.plugin.qimo;

import android.os.Bundle;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.EmptyCommunication;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;

/**
 * 智能设备事件的处理类，以单例的形式存在
 *
 */
public class QimoEventProcessor {
    private static final String TAG = "QimoEventProcessor";
    private QimoEventProcessor() {
    }
    
    private static class SingleHolder {
        static QimoEventProcessor instance = new QimoEventProcessor();
    }
    
    /**
     * 获取QimoEventProcessor实例，使用单例模式
     *
     * @return QimoEventProcessor实例对象
     */
    public static QimoEventProcessor getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 发送智能设备事件，如果事件不需要参数，则可以paramData传null即可
     *
     * @param actionId 事件类型
     * @param paramData 事件参数，可以为null
     * @param pluginId 插件ID
     */
    public void sendQimoEvent(final int actionId,
            final Parcelable paramData, String pluginId) {

        PluginExBean paramExBean = buildQimoEventExBean(actionId,
                paramData, pluginId);
        if (paramExBean == null) {
            DebugLog.i(TAG, "SendQimoEvent with Null paramExBean # ");
            return;
        }

        ICommunication<PluginExBean> basePlugin = ModuleManager.getInstance()
                .getPluginModule();
        if (basePlugin == null || basePlugin instanceof EmptyCommunication) {
        	DebugLog.i(TAG, "Got Empty basePlugin # ");
            return;
        }

        basePlugin.sendDataToModule(paramExBean);
    }

    /**
     * 将QIMO事件 、参数打包到PluginExBean中，用于发送给主模块
     *
     * @param actionId 事件类型
     * @param data 要打包的Parcelable，可以为null
     * @return PluginExBean对象
     */
    private PluginExBean buildQimoEventExBean(final int actionId,
            final Parcelable data, String pluginId) {
        PluginExBean paramExBean = new PluginExBean(actionId, pluginId);

        // The payload goes under key "data" in the bean's bundle, creating the bundle if the bean
        // has none; a null payload leaves the bundle untouched.
        if (data != null) {
            Bundle bundle = paramExBean.getBundle();
            if (bundle == null) {
                bundle = new Bundle();
                paramExBean.setBundle(bundle);
            }
            bundle.putParcelable("data", data);
        }
        return paramExBean;

    }
}
