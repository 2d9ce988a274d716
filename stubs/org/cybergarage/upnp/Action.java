// Stand-in for the UPnP stack's Action: posts one control action to the simulated device and keeps its output arguments.
package org.cybergarage.upnp;

import com.iqiyi.android.dlna.sdk.controlpoint.SimulatedTv;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;

import java.util.HashMap;
import java.util.Map;

public class Action {
    private final Service mService;
    private final String mName;
    private final Map<String, String> mArguments = new HashMap<>();
    private ActionResult mFailedResult = new ActionResult(300000, "not posted");

    Action(Service service, String name) {
        mService = service;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setArgumentValue(String name, String value) {
        mArguments.put(name, value);
    }

    public String getArgumentValue(String name) {
        return mArguments.get(name);
    }

    /**
     * False when the device is gone (300001) or answers with a UPnP error (400000 + UPnP code, the
     * text carrying "1st line:", " UpnpCode:" and " UpnpDesc:").
     */
    public boolean postControlAction() {
        SimulatedTv tv = mService.getDevice().getSimulatedTv();
        if (tv == null || !tv.isOnline()) {
            mFailedResult = new ActionResult(300001, "Connection refused: " + mService.getDevice().getLocation());
            return false;
        }
        Map<String, String> out = new HashMap<>();
        String[] error = tv.upnp(mService.getServiceType(), mName, mArguments, out);
        if (error != null) {
            mFailedResult = new ActionResult(400000 + Integer.parseInt(error[0]),
                    "1st line: HTTP/1.1 500 Internal Server Error UpnpCode: " + error[0] + " UpnpDesc: " + error[1]);
            return false;
        }
        mArguments.putAll(out);
        return true;
    }

    public ActionResult getFailedResult() {
        return mFailedResult;
    }
}
