// Stand-in for the host app's module registry (v2): module APIs by name and the host-wide global event bus.
package org.velreren.video.module.v2;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.velreren.video.module.api.IFingerPrintApi;
import org.velreren.video.module.api.client.IClientApi;
import org.velreren.video.module.api.download.IDownloadApi;
import org.velreren.video.module.api.player.IPlayerApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleManager {
    private static final EventBus GLOBAL_BUS = EventBus.builder().build();
    private static final Map<String, Object> MODULES = new HashMap<>();

    static {
        MODULES.put("passport", new HostPassport());
        MODULES.put("fingerprint", (IFingerPrintApi) () -> "");
        MODULES.put("download", (IDownloadApi) (type, key) -> null);
        MODULES.put("qiyi_client", (IClientApi) error -> Log.w("HostClient", "image error: " + error));
        MODULES.put("player", new IPlayerApi() {
            public boolean getIsHasEpisodeData(int panelType) {
                return false;
            }

            public void showEpisodeViewForDlan(int panelType) {
            }

            public Map<String, String> getEffectiveLibPath(List<String> soNames) {
                Map<String, String> paths = new HashMap<>();
                for (String name : soNames) {
                    if (System.getProperty("host.lib." + name) != null) paths.put(name, System.getProperty("host.lib." + name));
                }
                return paths;
            }
        });
    }

    public static <T> T getModule(String name, Class<T> api) {
        return api.cast(MODULES.get(name));
    }

    public static void postGlobalEvent(Object event) {
        GLOBAL_BUS.post(event);
    }

    public static synchronized void registerEventSubscriber(Object subscriber) {
        if (!GLOBAL_BUS.isRegistered(subscriber)) GLOBAL_BUS.register(subscriber);
    }

    public static synchronized void unregisterEventSubscriber(Object subscriber) {
        GLOBAL_BUS.unregister(subscriber);
    }
}
