/*
 * Reports the net direction of each user scroll on the device list. The panel's hintCount is
 * zeroed when dragging starts and adds every vertical delta while scrolling. When the list comes
 * to rest, a positive total sends the scroll-up pingback, a negative one the scroll-down pingback,
 * and zero sends nothing.
 */
package qimo.qiyi.cast.ui.view;

import androidx.recyclerview.widget.RecyclerView;

import cast.pingback.CastPingback;
import cast.util.DlnaLog;

class DeviceListScrollListener extends RecyclerView.OnScrollListener {
    final DevicesListPanel panel;

    DeviceListScrollListener(DevicesListPanel devicesListPanel) {
        this.panel = devicesListPanel;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        // 0 and 1 are RecyclerView's idle and dragging states. The settling state changes nothing,
        // so a fling adds to the same total.
        if (i == 0) {
            if (this.panel.hintCount > 0) {
                DlnaLog.logDebug(DevicesListPanel.TAG, " scroll up");
                CastPingback.sendClickPingback("devices_list_panel",
                        "cast_device_list", "cast_device_sh");
            } else if (this.panel.hintCount < 0) {
                DlnaLog.logDebug(DevicesListPanel.TAG, " scroll down");
                CastPingback.sendClickPingback("devices_list_panel",
                        "cast_device_list", "cast_device_xh");
            }
        } else if (i == 1) {
            this.panel.hintCount = 0;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.panel.hintCount = this.panel.hintCount + dy;
    }
}
