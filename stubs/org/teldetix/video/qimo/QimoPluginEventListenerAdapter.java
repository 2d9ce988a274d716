// Stand-in for the host app's QimoPluginEventListenerAdapter: earphone state callback.
package org.teldetix.video.qimo;

public interface QimoPluginEventListenerAdapter {
    void onEarphoneStateChange(boolean connected);
}
