// Stand-in for the host app's CastPluginExBean: module bean the host sends to the cast module.
package org.teldetix.video.qimo.businessdata;

import org.velreren.video.module.plugin.exbean.PluginExBean;

public class CastPluginExBean extends PluginExBean {
    private final String callerPackageName;

    public CastPluginExBean(int action, String packageName, String callerPackageName) {
        super(action, packageName);
        this.callerPackageName = callerPackageName;
    }

    public String getCallerPackageName() {
        return callerPackageName;
    }
}
