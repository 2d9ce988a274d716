// Stand-in for the UPnP stack's NETWORK_STATUS: network health reported by NetworkMonitor.
package org.cybergarage.upnp;

public enum NETWORK_STATUS {
    OK, POOR, LOST
}
