/*
 * Forwards network status changes to the device-list view model, which rechecks its network state
 * through updateNetworkStatus(true).
 */
package cast.devicelist.callbacks;

import com.velreren.baselib.net.AbsNetworkChangeCallback;
import com.velreren.baselib.net.NetworkStatus;

import cast.util.DlnaLog;

class NetworkChangeCallback extends AbsNetworkChangeCallback {
    final DevicesListPanelViewModel viewModel;

    NetworkChangeCallback(DevicesListPanelViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void onNetworkChange(NetworkStatus networkStatus) {
        DlnaLog.logDebug("dlanmodule.DevicesListPanelViewModel", "onNetworkChanged # " + networkStatus);
        viewModel.updateNetworkStatus(true);
    }

    /**
     * Connectivity-only notifications are ignored; only the status overload triggers an update.
     */
    public void onNetworkChange(boolean connected) {
    }
}
