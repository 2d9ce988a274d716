package com.velreren.plugin.qimo;

import cast.util.DlnaLog;

import org.teldetix.video.qimo.businessdata.QimoVideoDesc;
import org.teldetix.video.qimo.eventdata.QimoBroadcastData;
import org.teldetix.video.qimo.eventdata.QimoEarphoneStateData;
import org.teldetix.video.qimo.eventdata.QimoNotifyData;
import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;
import org.velreren.video.module.v2.ModuleManager;

/**
 * Static helpers that wrap qimo payloads (broadcast data, earphone state, new video descriptions)
 * into event-bus messages and post them globally through ModuleManager. Every public method
 * funnels into sendEvent, and null payloads are logged as warnings and dropped rather than posted.
 */
public class QimoEventSender {
    public static final String TAG = "QimoEventSender";

    public static void sendBroadcastEvent(QimoBroadcastData broadcastData) {
        if (broadcastData == null) {
            DlnaLog.logWarning(TAG, "sendBroadcastEvent# broadcastData is null!");
            return;
        }

        sendEvent(broadcastData);
    }

    /**
     * Always posts, since the state object is built here from a primitive and cannot be null.
     */
    public static void sendEarphoneStateEvent(boolean pluggedin) {
        DlnaLog.logDebug(TAG, "sendEarphoneStateEvent# " + pluggedin);
        QimoEarphoneStateData stateData = new QimoEarphoneStateData(pluggedin);
        sendEvent(stateData);
    }

    /**
     * Single exit point to ModuleManager.postGlobalEvent; its null check covers events built by
     * any caller.
     */
    private static void sendEvent(BaseEventBusMessageEvent<?> eventData) {
        if (eventData == null) {
            DlnaLog.logWarning(TAG, "sendEvent# eventData is null!");
            return;
        }

        ModuleManager.postGlobalEvent(eventData);
    }

    public static void sendNotifyMessageEvent(QimoVideoDesc newVideoDesc) {
        if (newVideoDesc == null) {
            DlnaLog.logWarning(TAG, "sendNotifyMessageEvent# newVideoDesc is null!");
            return;
        }

        QimoNotifyData notifyData = new QimoNotifyData(newVideoDesc);
        sendEvent(notifyData);
    }

}
