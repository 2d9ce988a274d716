/*
 * Runs on the UI thread for one tick of the auto-connect countdown on the devices list panel.
 * While some count remains, it shows that count and the connected device's name, truncated by
 * DlnaUtils to width 17. When none remains, it hides the tip, queues a job that asks the cast
 * controller to refresh, and sends a click pingback.
 */
package qimo.qiyi.cast.ui.view;

import android.view.View;

import app.cast.CastManager;
import cast.pingback.CastPingback;
import cast.util.DlnaUtils;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.velreren.basecore.jobquequ.JobManagerUtils;

class AutoConnectTipRunnable implements Runnable {
    final AutoPushCountDownListener countDownListener;
    final int count;

    AutoConnectTipRunnable(AutoPushCountDownListener countDownListener, int i) {
        this.countDownListener = countDownListener;
        this.count = i;
    }

    @Override
    public void run() {
        // Counts down from 3. A tick count of 1 shows 2, and a count of 3 or more gives 0 or less
        // and ends the countdown.
        int i = 3 - this.count;
        if (i > 0) {
            this.countDownListener.panel.connectTipView.setText(String.format(QimoApplication.getContext().getResources().getString(R.string.dlanmodule_device_panel_auto_connect), new Object[]{Integer.valueOf(i), DlnaUtils.truncateByWidth(CastManager.getInstance().getConnectedDeviceName(), 17)}));
            this.countDownListener.panel.autoPushDeviceTip.setVisibility(View.VISIBLE);
            return;
        }
        this.countDownListener.panel.autoPushDeviceTip.setVisibility(View.GONE);
        // The refresh runs as a queued job rather than on the UI thread.
        JobManagerUtils.postRunnable(new StartPlaybackRunnable(this), "DlanModuleDevicesListPanel.AutoPushVideo");
        CastPingback.sendClickPingback("devices_list_panel", "cast_last_device", "cont_auto");
    }
}
