// Stand-in for the UPnP stack's Service: one service of a simulated device.
package org.cybergarage.upnp;

import com.iqiyi.android.dlna.sdk.controlpoint.SimulatedTv;

public class Service {
    private final Device mDevice;
    private final String mServiceType;

    Service(Device device, String serviceType) {
        mDevice = device;
        mServiceType = serviceType;
    }

    public Device getDevice() {
        return mDevice;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public Action getAction(String actionName) {
        return SimulatedTv.actionsOf(mServiceType).contains(actionName) ? new Action(this, actionName) : null;
    }
}
