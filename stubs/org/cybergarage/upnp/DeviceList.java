// Stand-in for the UPnP stack's DeviceList: the control point's list of devices.
package org.cybergarage.upnp;

import java.util.Vector;

public class DeviceList extends Vector<Device> {
    public Device getDevice(int n) {
        return n >= 0 && n < size() ? get(n) : null;
    }
}
