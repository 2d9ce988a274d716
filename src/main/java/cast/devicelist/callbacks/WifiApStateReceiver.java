/*
 * Broadcast receiver that records the Wi-Fi hotspot state in the device-list view model. When the
 * hotspot reaches certain states, it asks the model to recheck the network.
 */
package cast.devicelist.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cast.util.DlnaLog;

class WifiApStateReceiver extends BroadcastReceiver {
    final DevicesListPanelViewModel viewModel;

    WifiApStateReceiver(DevicesListPanelViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
            // A missing extra yields -1, and that value is still stored: every received state is
            // recorded before any filtering.
            int wifi_state = intent.getIntExtra("wifi_state", -1);
            viewModel.mobileApState = wifi_state;
            DlnaLog.logDebug("dlanmodule.DevicesListPanelViewModel", "onMobileApStateChanged # " + wifi_state);
            // Only states 13 and 11 trigger a network update; any other value is just recorded.
            if (wifi_state == 13 || wifi_state == 11) {
                DlnaLog.logDebug("dlanmodule.DevicesListPanelViewModel", "onMobileApStateChanged # updateNetworkStatus");
                viewModel.updateNetworkStatus(true);
            }
        }
    }
}
