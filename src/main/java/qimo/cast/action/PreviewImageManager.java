/*
 * Singleton that owns the seek-preview popup window and the Activity whose UI thread drives it.
 * initSeekPreview must come first. It stores the activity and posts a SeekViewCreateTask, so
 * popupWindow stays null until that task runs. Until then, every other method logs and returns.
 * dismiss, updatePosition and showAtLocation post task objects to the UI thread, and these re-read
 * popupWindow when they run. resetPreviewImage and setDuration call the popup directly on the
 * calling thread. releaseObject clears both fields, after which initSeekPreview is needed again.
 */
package qimo.cast.action;

import cast.util.DlnaLog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import org.teldetix.video.mode.PreviewImage;
import org.velreren.video.module.download.exbean.DownloadObject;

import qimo.qiyi.cast.ui.view.seekview.PreviewController;
import qimo.qiyi.cast.ui.view.seekview.PreviewPopupWindow;

public class PreviewImageManager {

    static final String TAG = "i";

    private PreviewImageManager() {
    }

    private static final class InstanceHolder {
        private static final PreviewImageManager instance = new PreviewImageManager();
    }

    public static PreviewImageManager getInstance() {
        return InstanceHolder.instance;
    }

    private Activity activity;
    /**
     * Package-private so the task classes can read it and SeekViewCreateTask can assign it.
     */
    PreviewPopupWindow popupWindow;

    public void dismiss() {
        DlnaLog.logDebug(TAG, " dismiss #");
        if (null == popupWindow) {
            DlnaLog.logWarning(TAG, " dismiss # mPlayerPopupWindowSeekWithPreImg is null!");
            return;
        }
        if (null == activity) {
            DlnaLog.logWarning(TAG, " dismiss # mActivity is null!");
            return;
        }
        activity.runOnUiThread(new DismissTask(this));
    }

    /**
     * Uses the content view's measured size, so the result is 0 when there is no popup or content
     * view, and also before the view has been measured.
     */
    public int getPopupHeight() {
        if ((null == popupWindow) || (null == popupWindow.getContentView())) {
            return 0;
        }
        return popupWindow.getContentView().getMeasuredHeight();
    }

    public int getPopupWidth() {
        if ((null == popupWindow) || (null == popupWindow.getContentView())) {
            return 0;
        }
        return popupWindow.getContentView().getMeasuredWidth();
    }

    /**
     * Becomes true only once SeekViewCreateTask has run on the UI thread, not as soon as
     * initSeekPreview returns.
     */
    public boolean isInitialized() {
        boolean result = null != popupWindow;
        DlnaLog.logDebug(TAG, " isInitialized # ", result);
        return result;
    }

    public boolean isShowing() {
        DlnaLog.logDebug(TAG, " isShowing #");
        return (null == popupWindow) ? false : popupWindow.isShowing();
    }

    /**
     * The activity reference is dropped in both branches, so later posting methods stop at their
     * activity check.
     */
    public void releaseObject() {
        DlnaLog.logDebug(TAG, " releaseObject #");
        if (null == popupWindow) {
            DlnaLog.logWarning(TAG, " releaseObject # mPlayerPopupWindowSeekWithPreImg is null!");
            activity = null;
            return;
        }
        popupWindow.release();
        popupWindow = null;
        activity = null;
    }

    /**
     * The activity is assigned before posting, so this and later calls can schedule UI-thread work
     * while the popup is still being built.
     */
    public void initSeekPreview(@NonNull Activity activity, PreviewImage globalSeekImage, DownloadObject downloadObject) {
        DlnaLog.logDebug(TAG, " initPlayerSeekPreviewWindow #");
        this.activity = activity;
        this.activity.runOnUiThread(new SeekViewCreateTask(this, activity, globalSeekImage, downloadObject));
    }

    public void updatePosition(int progress, int max, boolean fromUser) {
        DlnaLog.logDebug(TAG, " updatePosition #");
        if (null == popupWindow) {
            DlnaLog.logWarning(TAG, " updatePosition # mPlayerPopupWindowSeekWithPreImg is null!");
            return;
        }
        if (null == activity) {
            DlnaLog.logWarning(TAG, " updatePosition # mActivity is null!");
            return;
        }
        activity.runOnUiThread(new UpdatePositionTask(this, progress, max, fromUser));
    }

    public void showAtLocation(View anchorView, int gravity, int x, int y) {
        DlnaLog.logDebug(TAG, " showAtLocation #");
        if (null == popupWindow) {
            DlnaLog.logWarning(TAG, " showAtLocation # mPlayerPopupWindowSeekWithPreImg is null!");
            return;
        }
        if (null == activity) {
            DlnaLog.logWarning(TAG, " showAtLocation # mActivity is null!");
            return;
        }
        activity.runOnUiThread(new ShowAtLocationTask(this, anchorView, gravity, x, y));
    }

    public void resetPreviewImage(PreviewImage globalSeekImage) {
        DlnaLog.logDebug(TAG, " resetPreImgData #");
        if (null == popupWindow) {
            DlnaLog.logWarning(TAG, " resetPreImgData # mPlayerPopupWindowSeekWithPreImg is null!");
            return;
        }
        // Runs on the caller's thread; nothing is posted to the UI thread.
        popupWindow.setPreviewImage(globalSeekImage);
    }

    public void downloadPreviewImage(@NonNull Context context, @NonNull PreviewImage globalSeekImage) {
        DlnaLog.logDebug(TAG, " downloadPreImgData #");
        // Builds a PreviewController and releases it at once, keeping no reference. popupWindow
        // and activity are left untouched.
        new PreviewController(context, globalSeekImage).release();
    }

    public void setDuration(int duration) {
        DlnaLog.logDebug(TAG, " setDuration #");
        if (null == popupWindow) {
            DlnaLog.logWarning(TAG, " setDuration # mPlayerPopupWindowSeekWithPreImg is null!");
            return;
        }
        // The value is passed on as-is to the popup's onIndexChanged.
        popupWindow.onIndexChanged(duration);
    }

}
