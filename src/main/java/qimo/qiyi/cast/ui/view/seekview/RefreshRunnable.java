/*
 * Posted when a matching preview download completes; it asks the owning popup to refresh its
 * preview.
 */
package qimo.qiyi.cast.ui.view.seekview;

class RefreshRunnable implements Runnable {
    final PreviewDownloadCallback callback;

    RefreshRunnable(PreviewDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.refreshPreview();
    }
}
