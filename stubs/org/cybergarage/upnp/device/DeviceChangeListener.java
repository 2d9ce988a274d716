// Stand-in for the UPnP stack's DeviceChangeListener: device add, remove and update callbacks (on a worker thread).
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device device);

    void deviceRemoved(Device device);

    void deviceUpdated(Device device);
}
