package qimo.qiyi.cast.ui.view;

/**
 * Asks the devices list panel to show its auto-push video hint when run.
 */
class UpdateRunnable implements Runnable {
    final DevicesListPanel panel;

    UpdateRunnable(DevicesListPanel devicesListPanel) {
        this.panel = devicesListPanel;
    }

    @Override
    public void run() {
        this.panel.showAutoPushVideoHint();
    }
}
