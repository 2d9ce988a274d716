// Stand-in for the host app's client-module request bean.
package org.velreren.video.module.client.exbean;

import android.content.Context;

public class ClientExBean {
    private final int action;
    public Context mContext;

    public ClientExBean(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
