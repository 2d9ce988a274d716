/*
 * Keeps one process-wide claim on the QIMO auth token, held by at most one plugin id at a time.
 * getAuthToken claims or releases the token for a plugin, and checkCurrentAuthToken reports
 * whether a plugin may claim it, already holds it, or is blocked. A registered listener hears each
 * new claim. The holder lives in static fields, so the lazily created singleton only gives access
 * to them. Every answer is one of seven prebuilt QimoGeneralData objects whose JSON "result" code
 * callers read, as with getInt("result", -1).
 */
package com.velreren.plugin.qimo;

import android.text.TextUtils;

import org.teldetix.video.qimo.NewQimoGeneralDataFactory;
import org.teldetix.video.qimo.parameterdata.QimoGeneralData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class hold the access of QIMO AuthToken.
 * 
 */
class AuthTokenHolder {

    private static final String TAG = "AuthTokenHolder";

    /**
     * These results are built once, when the class is initialized, and are shared by all callers;
     * later token changes do not alter them, so only their result code carries meaning.
     */
    private static final QimoGeneralData AUTHTOKEN_CHECK_CAN_NOT = buildAuthResult(
            9094, -1);
    private static final QimoGeneralData AUTHTOKEN_CHECK_CAN = buildAuthResult(
            9094, 0);
    private static final QimoGeneralData AUTHTOKEN_CHECK_HAVE = buildAuthResult(
            9094, 1);

    private static final QimoGeneralData AUTHTOKEN_GET_UNKNOW = buildAuthResult(
            9093, -2);
    private static final QimoGeneralData AUTHTOKEN_GET_FAILED = buildAuthResult(
            9093, -1);
    private static final QimoGeneralData AUTHTOKEN_GET_SUCCESS = buildAuthResult(
            9093, 0);
    private static final QimoGeneralData AUTHTOKEN_GET_CLEAR = buildAuthResult(
            9093, 1);

    private static String sCurrentAuthTokenPlugin = null;

    private static IAuthTokenChangeListener sAuthTokenChangeListener = null;

    static AuthTokenHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AuthTokenHolder() {

    }

    private static final class InstanceHolder {
        private static final AuthTokenHolder INSTANCE = new AuthTokenHolder();
    }

    /**
     * Puts the current holder id and the result code into JSON and parses it through the factory
     * entry for actionid; a JSONException is only logged, and the JSON built so far is still
     * parsed.
     */
    private static QimoGeneralData buildAuthResult(int actionid, int result) {
        JSONObject authTokenJson = new JSONObject();
        try {
            authTokenJson.put("hasAuthTokenPlugin", sCurrentAuthTokenPlugin);
            authTokenJson.put("result", result);
            DebugLog.i(TAG, "buildAuthResult #  authToken JSONE "
                    + " hasAuthTokenPlugin: " + sCurrentAuthTokenPlugin
                    + " result: " + result);
        } catch (JSONException e) {
            DebugLog.i(TAG, "buildAuthResult #  authToken JSONE " + e);
        }

        QimoGeneralData resultAuthTokenData = NewQimoGeneralDataFactory
                .getData(actionid).parseData(authTokenJson.toString());

        return resultAuthTokenData;
    }

    void setAuthTokenChangeListener(IAuthTokenChangeListener listener) {
        DebugLog.i(TAG, "setAuthTokenChangeListener # listener is:" + listener);
        sAuthTokenChangeListener = listener;
    }

    void clearAuthToken() {
        DebugLog.i(TAG, "clearAuthToken # clear AuthToken");
        sCurrentAuthTokenPlugin = null;
    }

    String getCurrentAuthTokenPluginId() {
        DebugLog.i(TAG, "getCurrentAuthTokenPluginId:" + sCurrentAuthTokenPlugin);
        return sCurrentAuthTokenPlugin;
    }

    /**
     * Claiming, when isNeedToken is true: the holder gets 0, and with no holder the caller becomes
     * the holder, the listener is told, and it gets 0. Releasing: the holder is cleared and gets
     * 1, and with no holder the answer is also 1. If another id holds the token the answer is -1,
     * and an empty id gets -2. Example: "player" claims from empty and gets 0, "tv" then claims
     * and gets -1, "player" releases and gets 1.
     */
    QimoGeneralData getAuthToken(final String pluginid, final boolean isNeedToken) {
        if (TextUtils.isEmpty(pluginid)) {
            DebugLog.i(TAG, "getAuthToken # pluginid is null");
            return AUTHTOKEN_GET_UNKNOW;
        }

        DebugLog.i(TAG, "getAuthToken # pluginid is:" + pluginid + " Current AuthToken: "
                + sCurrentAuthTokenPlugin + " need AuthToken? " + isNeedToken);

        if (isNeedToken) {
            if (pluginid.equals(sCurrentAuthTokenPlugin)) {
                return AUTHTOKEN_GET_SUCCESS;
            } else if (sCurrentAuthTokenPlugin == null) {
                sCurrentAuthTokenPlugin = pluginid;
                if (null != sAuthTokenChangeListener) {
                    DebugLog.i(TAG, "getAuthToken # call listener");
                    sAuthTokenChangeListener.onAuthTokenChange(pluginid);
                }
                return AUTHTOKEN_GET_SUCCESS;
            }
        } else {
            if (pluginid.equals(sCurrentAuthTokenPlugin)) {
                // Releasing does not notify the listener; only new claims do.
                clearAuthToken();
                return AUTHTOKEN_GET_CLEAR;
            } else if (TextUtils.isEmpty(sCurrentAuthTokenPlugin)) {
                return AUTHTOKEN_GET_CLEAR;
            }
        }

        return AUTHTOKEN_GET_FAILED;
    }

    QimoGeneralData checkCurrentAuthToken(final String pluginId) {
        if (pluginId == null) {
            DebugLog.i(TAG, "checkCurrentAuthToken # pluginid is null");
            return AUTHTOKEN_CHECK_CAN_NOT;
        }

        DebugLog.i(TAG, "checkAuthToken # pluginid is:" + pluginId + " Current AuthToken: "
                + sCurrentAuthTokenPlugin);

        // With no holder the answer is 0, the holder itself gets 1, and any other id gets -1, as a
        // null id does above.
        return sCurrentAuthTokenPlugin == null ? AUTHTOKEN_CHECK_CAN
                : pluginId.equals(sCurrentAuthTokenPlugin) ? AUTHTOKEN_CHECK_HAVE
                        : AUTHTOKEN_CHECK_CAN_NOT;
    }

}
