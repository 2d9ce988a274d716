/*
 * Sends messages from the plugin to its host app as JSON strings. pushVideo and
 * notifyEarphoneState each build a JSON payload and pass it to sendTohost. sendTohost wraps the
 * payload in a PluginDeliverData tagged with the plugin's package name and delivers it through
 * PluginHostInteraction. It logs both the object sent and the host's reply.
 */
package com.velreren.plugin.qimo;

import android.util.Log;

import org.teldetix.video.qimo.parameterdata.QimoPlayVideoData;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.plugin.common.PluginDeliverData;
import org.velreren.android.plugin.common.PluginHostInteraction;

public class QimoPluginToHost {
    public static final String TAG = "QimoPluginToHost";

    /*
     * PUSH action
     */
    public static void pushVideo(String albumId, String tvId, String collectionId) {
        Log.i(TAG, "action pushVideo: albumId=" + albumId + ", tvId=" + tvId + ", collectionId=" + collectionId);
        // The trailing true goes straight into QimoPlayVideoData, and the host receives that
        // object's JSON form.
        QimoPlayVideoData qimoData = new QimoPlayVideoData(albumId, tvId, collectionId, true);
        sendTohost(qimoData.toJson());
    }

    /*
     * Notify the host of the earphone state
     */
    public static void notifyEarphoneState(boolean isEarphoneOn) {
        DebugLog.w(TAG, "notifyEarphoneState : " + isEarphoneOn);
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("actionId", 4381);
            // The flag is sent as the string "true" or "false", not as a JSON boolean.
            jsonobject.put("isEarphoneOn", String.valueOf(isEarphoneOn));
            sendTohost(jsonobject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * send Message To Host
     */
    private static void sendTohost(String value) {
        // A null payload is dropped without any message, so nothing reaches the host.
        if (value != null)
        {
            PluginDeliverData deliverObj = new PluginDeliverData();
            deliverObj.setPackageName("com.velreren.plugin.qimo");
            deliverObj.setData(value);
            DebugLog.log(TAG, "Qimo_notifyToHost # send: " + deliverObj.toString());
            PluginHostInteraction interObj = new PluginHostInteraction();
            // The host's reply replaces deliverObj and is only logged; a null reply is printed as
            // "null".
            deliverObj = interObj.pluginDeliverToHost(deliverObj);
            DebugLog.log(TAG, "Qimo_notifyToHost # receive: "
                    + (deliverObj != null ? deliverObj.toString() : "null"));
        }
    }
}
