/*
 * A Runnable that, when run, asks the shared preview-seek controller to refresh its preview seek
 * view from the current video data.
 */
package app.cast.control;

import cast.devicelist.callbacks.PreviewSeekController;

class DeviceDisposeTask implements Runnable {
    final DlnaCastController owner;

    DeviceDisposeTask(DlnaCastController dlnaCastController) {
        owner = dlnaCastController;
    }

    @Override
    public void run() {
        PreviewSeekController.getInstance().updatePreviewSeekViewByVideoData();
    }
}
