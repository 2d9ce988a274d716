/*
 * Runnable that PreviewImageManager.dismiss posts to the UI thread; when it runs, it dismisses the
 * manager's popup window.
 */
package qimo.cast.action;

import cast.util.DlnaLog;

import android.widget.PopupWindow;

class DismissTask implements Runnable {

    final PreviewImageManager manager;

    DismissTask(PreviewImageManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The field is read when the task runs, not when it is posted, so a releaseObject in
        // between leaves null, and the task only logs.
        PopupWindow localInstance = manager.popupWindow;
        if (null == localInstance) {
            DlnaLog.logWarning(PreviewImageManager.TAG, " dismiss # localInstance is null!");
            return;
        }
        localInstance.dismiss();
    }
}
