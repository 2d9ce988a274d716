// Stand-in for the host app's plug-in callback (AIDL-style): the host's reply channel for sendDataToPlugin.
package org.velreren.android.plugin.ipc;

import android.os.RemoteException;

import org.velreren.video.module.plugin.exbean.PluginExBean;

public interface AidlPlugCallback {
    void callbackFromPlugin(PluginExBean result) throws RemoteException;
}
