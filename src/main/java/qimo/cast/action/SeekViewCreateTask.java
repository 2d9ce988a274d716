/*
 * Runnable that initSeekPreview posts to the activity's UI thread. It builds the
 * PreviewPopupWindow there and publishes it to the manager, which makes isInitialized true.
 */
package qimo.cast.action;

import android.app.Activity;

import org.teldetix.video.mode.PreviewImage;
import org.velreren.video.module.download.exbean.DownloadObject;

import qimo.qiyi.cast.ui.view.seekview.PreviewPopupWindow;

class SeekViewCreateTask implements Runnable {
    final PreviewImageManager manager;
    final Activity activity;
    final PreviewImage image;
    final DownloadObject downloadObject;

    SeekViewCreateTask(PreviewImageManager manager, Activity activity, PreviewImage image, DownloadObject downloadObject) {
        this.manager = manager;
        this.activity = activity;
        this.image = image;
        this.downloadObject = downloadObject;
    }

    @Override
    public void run() {
        // Any window already in the field is replaced by the new one.
        manager.popupWindow = new PreviewPopupWindow(activity, image, downloadObject);
    }
}
