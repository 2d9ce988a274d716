// Stand-in for the host app's connectivity-change listener.
package com.velreren.baselib.net;

public abstract class AbsNetworkChangeCallback {
    public void onNetworkChange(NetworkStatus status) {
    }

    public void onNetworkChange(boolean connected) {
    }
}
