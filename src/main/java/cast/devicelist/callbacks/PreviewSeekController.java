/*
 * A singleton that drives the preview thumbnail popup used while seeking, wrapping the
 * PreviewImageManager singleton. updatePreviewSeekViewByVideoData sets up the popup and obtains
 * preview data. It either passes the data center's current play info to updatePreviewSeekView or
 * calls loadVPlay with a DeviceCallbackForwarder built on this controller. previewBean remembers
 * the last data, so a repeat call for the same video skips the fetch. The show methods choose an
 * anchor and gravity and leave placement to PreviewPositionTask on the UI thread; dismiss hides
 * the popup and posts event code 18 with false.
 */
package cast.devicelist.callbacks;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.velreren.baselib.utils.ui.UIUtils;
import com.velreren.plugin.qimo.R;

import hessian.Qimo;

import org.teldetix.video.mode.PreviewImage;
import org.velreren.basecore.eventbus.MessageEventBusManager;
import org.velreren.video.module.download.exbean.DownloadObject;

import app.event.DlnaMessageEvent;
import app.cast.CastDataCenter;
import app.cast.dlan.model.PreviewInfo;
import cast.util.DlnaLog;
import qimo.cast.action.PreviewImageManager;
import qimo.qiyi.cast.ui.view.CastPanelManager;

/**
 * 控制预览 SeekBar 的样式
 */

public class PreviewSeekController {
    private static final String TAG = "D";
    /**
     * Holds the last data passed to updatePreviewSeekView, including null. Its id is compared with
     * the current album id and its url with the current tv id.
     */
    private PreviewInfo previewBean = null;
    private final CastDataCenter playerData = CastDataCenter.getInstance();
    /**
     * Package-private so that PreviewPositionTask can size and show the same popup.
     */
    final PreviewImageManager seekView = PreviewImageManager.getInstance();

    /**
     * Uses the holder idiom: the instance is created once, when the holder class is first loaded
     * by the first call here.
     */
    public static PreviewSeekController getInstance() {
        return PreviewSeekControllerHolder.INSTANCE;
    }

    public boolean isShowing() {
        return seekView.isShowing();
    }

    public void release() {
        DlnaLog.logDebug(TAG, " release #");
        seekView.releaseObject();
    }


    /**
     * When the seek view is not created yet, it is first created from the download object. Preview
     * data for the current video is then reused from the cache, taken from the data center when it
     * holds the same video, or loaded through loadVPlay.
     */
    public void updatePreviewSeekViewByVideoData() {
        // The first setup uses an image built from the download object, not fetched preview data.
        // A missing download object only logs a warning and falls through to the fetch below.
        if (!seekView.isInitialized()) {
            DownloadObject downloadObject = playerData.getDownloadObject();
            if (downloadObject != null) {
                Activity activity = playerData.getActivity();
                if (activity == null) {
                    DlnaLog.logWarning(TAG, " updatePreviewSeekViewByVideoData # activity is null!");
                    return;
                }
                seekView.initSeekPreview(activity,
                        playerData.buildPreviewImage(downloadObject), downloadObject);
                seekView.setDuration(playerData.getDuration());
            } else {
                DlnaLog.logWarning(TAG, " updatePreviewSeekViewByVideoData # downloadObject" +
                        " is null!");
            }
        }

        Qimo currentVideo = playerData.getQimo();
        if (currentVideo == null) {
            DlnaLog.logWarning(TAG, " updatePreviewSeekViewByVideoData # currentVideo is null!");
            return;
        }

        String albumId = currentVideo.album_id;
        String tvID = currentVideo.tv_id;

        // A cache hit needs both ids to match, and TextUtils.equals treats two nulls as equal. On
        // a hit nothing is fetched again: an image without a URL stops here, and otherwise the
        // popup is created only if it does not exist yet.
        if (previewBean != null && TextUtils.equals(previewBean.getId(), albumId) && TextUtils.equals(previewBean.getUrl(), tvID)) {
            DlnaLog.logWarning(TAG, " updatePreviewSeekViewByVideoData # already updated, check init!");
            PreviewImage previewImage = previewBean.getPreviewImage();
            if (!isValidPreviewImage(previewImage)) {
                DlnaLog.logWarning(TAG,
                        "updatePreviewSeekViewByVideoData # previewImage is NOT Valid,ignore!");
                return;
            }
            if (!seekView.isInitialized()) {
                Activity activity = playerData.getActivity();
                if (activity == null) {
                    DlnaLog.logWarning(TAG, " updatePreviewSeekViewByVideoData # activity is null!");
                    return;
                }
                seekView.initSeekPreview(activity, previewImage, playerData.getDownloadObject());
            }
            return;
        }
        // When the data center already holds this video, its current play info is used instead of
        // calling loadVPlay.
        if (playerData.isSameVideo(albumId, tvID)) {
            updatePreviewSeekView(playerData.getCurrentPlayInfo());
        } else {
            DeviceCallbackForwarder callback = new DeviceCallbackForwarder(this);
            playerData.loadVPlay(albumId, tvID, callback);
        }
    }

    private PreviewSeekController() {
    }

    /**
     * In full episode mode, this posts event 18 with true before showing, even if the popup then
     * fails to appear, and centres the popup on the half panel play button. Otherwise no event is
     * posted, and the popup's top sits 90 dp, converted by dip2px, above the top of the main
     * panel's bottom control area.
     */
    public void showPreviewSeekPanel(int position, int duration, boolean isFullScreenMode, boolean isFullEpMode) {
        if (isFullEpMode) {
            MessageEventBusManager.getInstance().post(new DlnaMessageEvent(18, String.valueOf(true)));
            int anchorId = R.id.dlanmodule_cast_half_panel_play_or_pause;
            int gravity = Gravity.CENTER_VERTICAL;
            int xOffset = 0;
            showAndUpdate(anchorId, gravity, xOffset, position, duration, isFullScreenMode);
            return;
        }
        int anchorId = R.id.dlanmodule_cast_main_panel_key_panel_bottom_control_area;
        int gravity = Gravity.TOP;
        int xOffset = UIUtils.dip2px(playerData.getActivity(), -90.0F);
        showAndUpdate(anchorId, gravity, xOffset, position, duration, isFullScreenMode);
    }

    /**
     * previewBean is replaced before any check. A null argument therefore empties the cache, and
     * data with an invalid image stays cached, so a repeat call for that video stops at the
     * validity check.
     */
    void updatePreviewSeekView(PreviewInfo previewInfo) {
        previewBean = previewInfo;
        if (previewBean == null) {
            DlnaLog.logWarning(TAG, "updatePreviewSeekView # previewImageBean is null,ignore!");
            return;
        }

        PreviewImage previewImage = previewBean.getPreviewImage();
        if (!isValidPreviewImage(previewImage)) {
            DlnaLog.logWarning(TAG, "updatePreviewSeekView # previewImage is NOT Valid,ignore!");
            return;
        }
        // A view not created yet is created with the new image; a created one only swaps the image in.
        if (!seekView.isInitialized()) {
            Activity activity = playerData.getActivity();
            if (activity == null) {
                DlnaLog.logWarning(TAG, " updatePreviewSeekView activity is null");
                return;
            }
            seekView.initSeekPreview(activity, previewImage, playerData.getDownloadObject());
        } else {
            seekView.resetPreviewImage(previewImage);
        }
        seekView.setDuration(playerData.getDuration());
    }

    /**
     * In the full episode path no event is posted. In the other path, event 18 is posted only if
     * isShowing holds after showAndUpdate. runOnUiThread runs the placement at once only when
     * called on the UI thread, so a first call from another thread posts nothing.
     */
    public void showAndUpdateActionSeekPreview(int position, int durationMs, boolean isFullScreenMode, boolean isFullEpMode) {
        if (isFullEpMode) {
            int anchorId = R.id.dlanmodule_cast_half_panel_play_or_pause;
            int gravity = Gravity.CENTER_VERTICAL;
            int xOffset = 0;
            showAndUpdate(anchorId, gravity, xOffset, position, durationMs, isFullScreenMode);
            return;
        }
        int anchorId = R.id.dlanmodule_cast_main_panel_functional_area;
        int gravity = Gravity.CENTER_VERTICAL;
        int xOffset = 0;
        showAndUpdate(anchorId, gravity, xOffset, position, durationMs, isFullScreenMode);
        if (!isShowing()) {
            DlnaLog.logWarning(TAG, " showeAndUpdateActionSeekPreview preview is not show");
            return;
        }
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(18, String.valueOf(true)));
    }

    /**
     * Does nothing unless the landscape or the portrait panel is visible. Placement runs only
     * while the popup is hidden, so a popup already on screen keeps its place and only
     * updatePosition changes it. When the popup is hidden and no activity exists, the method
     * returns before updatePosition.
     */
    private void showAndUpdate(int anchorId, int gravity, final int xOffset, int position, int duration, final boolean isFullScreen) {
        DlnaLog.logDebug(TAG, " showeAndUpdate #");
        if (!CastPanelManager.getInstance().isLandViewVisible() && !CastPanelManager.getInstance().isPortraitViewVisible()) {
            DlnaLog.logWarning(TAG, " showeAndUpdate # MainPanel and halfPanel NOT visiable,ignore!");
            return;
        }
        if (!isShowing()) {
            Activity activity = playerData.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new PreviewPositionTask(this, activity, anchorId, xOffset, gravity));
        }
        seekView.updatePosition(position, duration, isFullScreen);
    }

    public void dismiss() {
        DlnaLog.logDebug(TAG, " dismiss #");
        seekView.dismiss();
        MessageEventBusManager.getInstance().post(new DlnaMessageEvent(18, String.valueOf(false)));
    }

    /**
     * A preview image is usable only when it exists and has a non-empty pre_img_url.
     */
    private boolean isValidPreviewImage(PreviewImage previewImage) {
        if (previewImage == null) {
            return false;
        }
        return !TextUtils.isEmpty(previewImage.pre_img_url);
    }

    private static class PreviewSeekControllerHolder {
        static PreviewSeekController INSTANCE = new PreviewSeekController();
    }
}
