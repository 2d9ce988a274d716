// Stand-in for the UPnP stack's AddDeviceFailedListener: a device that could not be added.
package org.cybergarage.upnp.device;

public interface AddDeviceFailedListener {
    void onAddDeviceFailed(String failedStr);
}
