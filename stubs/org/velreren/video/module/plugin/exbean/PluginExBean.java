// Stand-in for the host app's PluginExBean: a plug-in module request/answer bean.
package org.velreren.video.module.plugin.exbean;

import android.os.Bundle;

public class PluginExBean {
    private final int action;
    private final String packageName;
    private Bundle bundle;
    private boolean resultOk;
    private Object result;

    public PluginExBean(int action, String packageName) {
        this.action = action;
        this.packageName = packageName;
    }

    public int getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setResult(boolean ok, Object result) {
        this.resultOk = ok;
        this.result = result;
    }
}
