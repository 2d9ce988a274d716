/*
 * Runnable posted to the UI thread by DeviceFoundChecker; it logs the event and tells
 * ObserverRegistry that a device was found.
 */
package cast.util;

import qimo.cast.action.ObserverRegistry;

class DeviceFoundNotifier implements Runnable {
    final DeviceFoundChecker owner;

    DeviceFoundNotifier(DeviceFoundChecker checker) {
        this.owner = checker;
    }

    @Override
    public void run() {
        DlnaLog.logDebug(DeviceFoundChecker.TAG, " check has devices: notify player!");
        ObserverRegistry.notifyDeviceFound();
    }
}
