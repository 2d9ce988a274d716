/*
 * Asks the devices list panel's cast controller to refresh, and does nothing when that controller
 * is null.
 */
package qimo.qiyi.cast.ui.view;

class NetworkErrorRunnable implements Runnable {
    final DevicesListPanel panel;

    NetworkErrorRunnable(DevicesListPanel devicesListPanel) {
        this.panel = devicesListPanel;
    }

    @Override
    public void run() {
        if (this.panel.castController != null) {
            this.panel.castController.refresh();
        }
    }
}
