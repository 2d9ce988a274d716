/*
 * Runnable queued by PingbackManager.sendPingback that builds and sends one HTTP pingback. It
 * picks the endpoint from the PingbackType, applies the force_send flag, then copies the remaining
 * parameters and sends.
 */
package cast.pingback;

import cast.util.DlnaLog;

import android.text.TextUtils;

import com.velreren.baselib.utils.StringUtils;

import java.util.HashMap;

import org.velreren.android.pingback.Pingback;

final class PingbackTask implements Runnable {

    final PingbackManager.PingbackType urlType;
    final HashMap params;

    PingbackTask(PingbackManager.PingbackType urlType, HashMap params) {
        this.urlType = urlType;
        this.params = params;
    }

    @Override
    public void run() {
        DlnaLog.logWarning(PingbackManager.logTag," sendPingback #  start!");

        Pingback pingback = null;
        // Compares ordinals, so CAST_ALT and CAST each get their own endpoint; a null type falls
        // through to the warning and nothing is sent.
        if(urlType != null && urlType.ordinal() == PingbackManager.PingbackType.CAST_ALT.ordinal()) {
            pingback = Pingback.instantPingback().initUrl("http://msg.stats.example/v5/alt/act?");
        } else if(urlType != null && urlType.ordinal() == PingbackManager.PingbackType.CAST.ordinal()) {
            pingback = Pingback.instantPingback().initUrl("http://msg.stats.example/v5/mbd/sjzs?");
        } else {
            DlnaLog.logWarning(PingbackManager.logTag, " sendPingback # urlType unknow,ignore! ");
            return;
        }

        // force_send marks the pingback guaranteed only when its value is exactly "true", and the
        // key is removed in every case, so it is never sent as a parameter.
        if(params.containsKey("force_send")) {
            String value = (String) params.get("force_send");
            if(!StringUtils.isEmptyStr(value) && TextUtils.equals(value, "true")) {
                pingback.setGuaranteed(true);
            }
            params.remove("force_send");
        }

        PingbackManager.addParams(pingback, params);
        pingback.send();
    }

}
