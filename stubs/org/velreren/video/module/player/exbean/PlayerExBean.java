// Stand-in for the host app's player-module request bean.
package org.velreren.video.module.player.exbean;

import android.app.Activity;

import hessian.Qimo;

public class PlayerExBean {
    private final int action;
    public Qimo q;
    public String fc;

    private PlayerExBean(int action) {
        this.action = action;
    }

    public static PlayerExBean obtain(int action) {
        return new PlayerExBean(action);
    }

    public static PlayerExBean obtain(int action, Activity activity, String from) {
        return new PlayerExBean(action);
    }

    public int getAction() {
        return action;
    }
}
