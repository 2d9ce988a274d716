// Stand-in for the DLNA SDK's NotifyMessageListener: receives a device's JSON notify messages.
package com.iqiyi.android.dlna.sdk.controlpoint;

public interface NotifyMessageListener {
    void onReceiveMessage(String msg);
}
