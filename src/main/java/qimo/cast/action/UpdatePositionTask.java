/*
 * Runnable posted by PreviewImageManager.updatePosition that passes a seek progress, its maximum
 * and the user-origin flag to the popup on the UI thread.
 */
package qimo.cast.action;

import cast.util.DlnaLog;

import qimo.qiyi.cast.ui.view.seekview.PreviewPopupWindow;

class UpdatePositionTask implements Runnable {

    final PreviewImageManager manager;
    final int progress;
    final int max;
    final boolean fromUser;


    UpdatePositionTask(PreviewImageManager manager, int progress, int max, boolean fromUser) {
        this.manager = manager;
        this.progress = progress;
        this.max = max;
        this.fromUser = fromUser;
    }

    @Override
    public void run() {
        // The window is read at run time, so if releaseObject ran after posting, the update is
        // dropped with a warning.
        PreviewPopupWindow localInstance = manager.popupWindow;
        if (null == localInstance) {
            DlnaLog.logWarning(PreviewImageManager.TAG, " updatePosition # localInstance is null!");
            return;
        }
        localInstance.onProgressChanged(progress, max, fromUser);
    }

}
