/*
 * Receives each tick of the auto-push countdown and passes it to the UI thread as an
 * AutoConnectTipRunnable. It does so only while the devices list panel is shown and its activity
 * and both tip views exist; otherwise the tick is logged and dropped.
 */
package qimo.qiyi.cast.ui.view;

import cast.util.CountDownTimerHelper;
import cast.util.DlnaLog;

class AutoPushCountDownListener implements CountDownTimerHelper.CountDownListener {
    final DevicesListPanel panel;

    AutoPushCountDownListener(DevicesListPanel devicesListPanel) {
        this.panel = devicesListPanel;
    }

    @Override
    public void onCountDown(int i) {
        DlnaLog.logDebug(DevicesListPanel.TAG, " CountDownRunnable,Count:", Integer.valueOf(i));
        // A dropped tick is not replayed, so if the final tick is dropped, no controller refresh
        // is started.
        if (!this.panel.shown) {
            DlnaLog.logDebug(DevicesListPanel.TAG, " CountDownRunnable,not show");
        } else if (this.panel.activity == null || this.panel.connectTipView == null || this.panel.autoPushDeviceTip == null) {
            DlnaLog.logDebug(DevicesListPanel.TAG, " CountDownRunnable,mActivity or mAutoPushDeviceTip null!");
        } else {
            this.panel.activity.runOnUiThread(new AutoConnectTipRunnable(this, i));
        }
    }
}
