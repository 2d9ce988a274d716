/*
 * Runnable posted by PreviewImageManager.showAtLocation that shows the popup at the given anchor,
 * gravity and offsets on the UI thread.
 */
package qimo.cast.action;

import cast.util.DlnaLog;

import android.view.View;
import android.widget.PopupWindow;

class ShowAtLocationTask implements Runnable {

    final PreviewImageManager manager;
    final View anchorView;
    final int gravity;
    final int x;
    final int y;

    ShowAtLocationTask(PreviewImageManager manager, View anchorView, int gravity, int x, int y) {
        this.manager = manager;
        this.anchorView = anchorView;
        this.gravity = gravity;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        // The arguments are captured when the task is posted, but the window is read when it runs,
        // so a release in between makes this a logged no-op.
        PopupWindow localInstance = manager.popupWindow;
        if (null == localInstance) {
            DlnaLog.logWarning(PreviewImageManager.TAG, " showAtLocation # localInstance is null!");
            return;
        }
        localInstance.showAtLocation(anchorView, gravity, x, y);
    }
}
