// Stand-in for the UPnP stack's NetworkMonitor: the simulated network's health, OK while a control point runs and LOST once it stops; listeners hear each change.
package org.cybergarage.upnp;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private final CopyOnWriteArrayList<NetworkStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile NETWORK_STATUS mStatus;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void addNetworkStatusListener(NetworkStatusListener l) {
        mListeners.addIfAbsent(l);
    }

    public void removeNetworkStatusListener(NetworkStatusListener l) {
        mListeners.remove(l);
    }

    public void report(NETWORK_STATUS status) {
        if (status != mStatus) {
            mStatus = status;
            for (NetworkStatusListener l : mListeners) {
                l.OnNetworkStatusChanged(status);
            }
        }
    }
}
