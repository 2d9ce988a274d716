// Stand-in for the UPnP stack's NetworkMonitor: the simulated network is in memory and never changes, so listeners are only kept.
package org.cybergarage.upnp;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private final CopyOnWriteArrayList<NetworkStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void addNetworkStatusListener(NetworkStatusListener l) {
        mListeners.addIfAbsent(l);
    }

    public void removeNetworkStatusListener(NetworkStatusListener l) {
        mListeners.remove(l);
    }
}
