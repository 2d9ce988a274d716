/*
 * Runs once the device list is shown and the auto-push delay has passed. It sets the panel's
 * hintChecked flag, then posts a PanelEvent with code 7 on the event bus.
 */
package qimo.qiyi.cast.ui.view;

import org.velreren.basecore.eventbus.MessageEventBusManager;

import cast.dlan.module.event.PanelEvent;

class PostShowEventRunnable implements Runnable {
    final DeviceListShowRunnable showRunnable;

    PostShowEventRunnable(DeviceListShowRunnable deviceListShowRunnable) {
        this.showRunnable = deviceListShowRunnable;
    }

    @Override
    public void run() {
        this.showRunnable.panel.hintChecked = true;
        MessageEventBusManager.getInstance().post(new PanelEvent(7));
    }
}
