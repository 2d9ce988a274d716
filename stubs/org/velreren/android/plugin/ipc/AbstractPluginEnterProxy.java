// Stand-in for the host app's plug-in IPC entry: registered proxies are kept in the host's plug-in centre, looked up by package.
package org.velreren.android.plugin.ipc;

import org.velreren.video.module.plugin.exbean.PluginExBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractPluginEnterProxy {
    private static final Map<String, AbstractPluginEnterProxy> PROXIES = new ConcurrentHashMap<>();

    public static AbstractPluginEnterProxy getPluginEnterProxy(String packageName) {
        return packageName == null ? null : PROXIES.get(packageName);
    }

    public void registerPluginEnterProxy(String packageName) {
        PROXIES.put(packageName, this);
    }

    public abstract PluginExBean getDataFromPlugin(PluginExBean bean);

    public abstract void sendDataToPlugin(PluginExBean bean, AidlPlugCallback callback);
}
