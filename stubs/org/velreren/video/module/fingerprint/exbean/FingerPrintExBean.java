// Stand-in for the host app's fingerprint-module request bean.
package org.velreren.video.module.fingerprint.exbean;

import android.content.Context;

public class FingerPrintExBean {
    private final int action;
    public Context context;

    public FingerPrintExBean(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
