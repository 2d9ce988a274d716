// Stand-in for the UPnP stack's NetworkStatusListener.
package org.cybergarage.upnp;

public interface NetworkStatusListener {
    void OnNetworkStatusChanged(NETWORK_STATUS status);

    void OnResponseTimeGot(long time);
}
