// Stand-in for the host app's plug-in-to-host channel: hands data to the handler the host installed (none: null reply).
package org.velreren.android.plugin.common;

import java.util.function.Function;

public class PluginHostInteraction {
    private static volatile Function<PluginDeliverData, PluginDeliverData> hostHandler;

    public static void setHostHandler(Function<PluginDeliverData, PluginDeliverData> handler) {
        hostHandler = handler;
    }

    public PluginDeliverData pluginDeliverToHost(PluginDeliverData data) {
        Function<PluginDeliverData, PluginDeliverData> h = hostHandler;
        return h == null ? null : h.apply(data);
    }
}
