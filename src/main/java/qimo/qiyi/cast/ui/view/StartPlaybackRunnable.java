package qimo.qiyi.cast.ui.view;

/**
 * Runs as a queued job when the auto-connect countdown ends. It reaches the devices list panel
 * through the tip runnable and its countdown listener and asks the cast controller to send a
 * refresh event.
 */
class StartPlaybackRunnable implements Runnable {
    final AutoConnectTipRunnable tipRunnable;

    StartPlaybackRunnable(AutoConnectTipRunnable autoConnectTipRunnable) {
        this.tipRunnable = autoConnectTipRunnable;
    }

    @Override
    public void run() {
        this.tipRunnable.countDownListener.panel.castController.sendRefreshEvent();
    }
}
