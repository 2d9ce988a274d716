// Stand-in for the host app's pingback factory: "act" (click/show) pingbacks with the standard fields.
package org.velreren.android.pingback.biz;

import org.velreren.android.pingback.Pingback;

import java.util.Map;

public class PingbackMaker {
    public static Pingback act(String t, String rpage, String block, String rseat, Map<String, String> params) {
        Pingback p = Pingback.instantPingback().initUrl("http://msg.stats.example/v5/alt/act?")
                .addParam("t", t).addParam("rpage", rpage).addParam("block", block).addParam("rseat", rseat);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) p.addParam(e.getKey(), e.getValue());
        }
        return p;
    }
}
