/*
 * Reveals the device list: the adapter inserts all its items and the list becomes visible. After
 * the panel's autoPushDelay, a PostShowEventRunnable finishes the sequence.
 */
package qimo.qiyi.cast.ui.view;

import android.view.View;

import org.velreren.basecore.jobquequ.JobManagerUtils;

class DeviceListShowRunnable implements Runnable {
    final DevicesListPanel panel;
    final DelayedRemoveAdapter adapter;

    DeviceListShowRunnable(DevicesListPanel devicesListPanel, DelayedRemoveAdapter delayedRemoveAdapter) {
        this.panel = devicesListPanel;
        this.adapter = delayedRemoveAdapter;
    }

    @Override
    public void run() {
        this.adapter.insertAll();
        this.panel.deviceList.setVisibility(View.VISIBLE);
        // The delay is read from the panel at the moment this runs.
        JobManagerUtils.postDelay(new PostShowEventRunnable(this), this.panel.autoPushDelay, "DlanModuleDevicesListPanel.deviceListShowAnimation");
    }
}
