/*
 * Countdown listener that, from the eighth tick on, turns on the device panel's footer and help
 * info, posts a panel refresh to the UI thread and sends a show pingback tagged by the current
 * network type. The help info carries the banner and the two ad image URLs only when the view
 * model has not found a filtered device.
 */
package cast.devicelist.callbacks;

import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.baselib.net.NetworkStatus;

import cast.pingback.CastPingback;
import cast.util.CountDownTimerHelper;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

class CheckShouldShowCountDown implements CountDownTimerHelper.CountDownListener {
    final DevicesListPanelViewModel viewModel;

    CheckShouldShowCountDown(DevicesListPanelViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onCountDown(int count) {
        DlnaLog.logDebug(DevicesListPanelViewModel.TAG, " checkShouldShowRunnable,Count:", Integer.valueOf(count));
        // Same threshold rule as the phase countdown, with 8 in place of 3: ticks 1 to 7 only log,
        // and every tick from 8 on runs the task.
        if (8 - count <= 0) {
            DlnaLog.logDebug(DevicesListPanelViewModel.TAG, " checkShouldShowRunnable, do task");
            viewModel.panelView.setShowFooter(true);
            // If no filtered device was found, help is shown with the banner and both ad images;
            // otherwise it is shown without a banner and with empty image URLs.
            if (!viewModel.filteredDeviceFound) {
                viewModel.panelView.setHelpInfo(true, "https://static.cast-tips.example/cast_tips/banner.html", DlnaUtils.getDongleAdImageUrl(), DlnaUtils.getQiyiguoAdImageUrl());
            } else {
                viewModel.panelView.setHelpInfo(false,  "https://static.cast-tips.example/cast_tips/noBanner.html", "", "");
            }
            // The refresh runs on the UI thread through BannerRefreshRunnable; without an activity
            // there is nothing to post to, so only the refresh is skipped.
            if (viewModel.activity != null) {
                viewModel.activity.runOnUiThread(new BannerRefreshRunnable(this));
            }
            // Wi-Fi or an enabled hotspot is reported as the wifi case, mobile data as lte, and
            // anything else as nowifi.
            if (NetWorkTypeUtils.getNetworkStatus(viewModel.activity) == NetworkStatus.WIFI
                    || viewModel.isWifiApEnabled(viewModel.activity)) {
                CastPingback.sendShowPingback("devices_list_panel", "cast_device_wifi", "");
            } else if (NetWorkTypeUtils.isMobileNetwork(viewModel.activity)) {
                CastPingback.sendShowPingback("devices_list_panel", "cast_device_lte", "");
            } else {
                CastPingback.sendShowPingback("devices_list_panel", "cast_device_nowifi", "");
            }
        }
    }
}
