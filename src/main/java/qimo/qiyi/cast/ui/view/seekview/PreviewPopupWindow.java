/*
 * Shows a seek-bar popup with the current time and a thumbnail cut from a preview sprite sheet.
 * onProgressChanged updates the time text and, when the position enters a new interval, calls
 * refreshPreview. refreshPreview shows the frame if its sheet file exists locally and otherwise
 * shows a spinner; for online playback it also starts a single-sheet download through
 * PreviewLoader. showCurrentPreview picks the cell, sets crop ratios on the shared
 * CropPostprocessor and hands the file URI to Fresco. currentPosition, in milliseconds, is shared
 * by these methods.
 */
package qimo.qiyi.cast.ui.view.seekview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.iqiyi.video.download.filedownload.callback.FileDownloadCallback;
import com.velreren.baselib.utils.StringUtils;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import java.io.File;

import org.teldetix.video.mode.PreviewImage;
import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.video.module.download.exbean.DownloadObject;

public class PreviewPopupWindow extends PopupWindow {

    private TextView timeText;
    private View loadingBackground;
    private CircleLoadingView loadingView;
    CastDraweView previewImageView;
    private View coverView, contentView;
    PreviewImage previewImage;
    /**
     * Holds the last progress, in milliseconds, that triggered a refresh; it starts at 0.
     */
    int currentPosition;
    private DownloadObject downloadObject;
    private PreviewLoader previewLoader;
    private CropPostprocessor cornerProcessor;
    private FileDownloadCallback downloadCallback = new PreviewDownloadCallback(this);

    /**
     * initViews must run before the CropPostprocessor is built, because that receives
     * previewImageView, and before setContentView, which uses contentView.
     */
    public PreviewPopupWindow(@NonNull Activity activity, PreviewImage previewImage, DownloadObject downloadObject) {
        super(activity);
        this.previewImage = previewImage;
        this.downloadObject = downloadObject;
        previewLoader = new PreviewLoader(QimoApplication.getContext());
        previewLoader.setPreviewImage(previewImage);
        initViews();
        int width = QimoApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dlanmodule_seek_pop_window_width);
        int height = QimoApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dlanmodule_seek_pop_window_height);
        setWidth(width);
        setHeight(height);

        cornerProcessor = new CropPostprocessor(previewImageView, (int) QimoApplication.getContext().getResources().getDimension(R.dimen.dlanmodule_seek_bg_radius));
        setContentView(contentView);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x0));
    }

    private void initViews() {
        contentView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_popup_seek_pre_img, null);
        timeText = contentView.findViewById(R.id.play_progress_time);
        previewImageView = contentView.findViewById(R.id.play_progress_gesture_pre_img);
        coverView = contentView.findViewById(R.id.play_progress_gesture_pre_cover);
        loadingBackground = contentView.findViewById(R.id.play_progress_gesture_loading_bg);
        loadingView = contentView.findViewById(R.id.play_progress_gesture_loading);
    }

    private void showCurrentPreview() {
        // The cell index is the PreviewImage's index for the current second plus one, clamped to
        // the last cell of an h_size by t_size grid. For example, with 10 by 10 cells an index of
        // 100 becomes 99.
        int index = previewImage.getSmallIndex(currentPosition / 1000) + 1;
        if (index >= previewImage.h_size*previewImage.t_size) {
            index = previewImage.h_size*previewImage.t_size -1;
        }
        // x and y are the cell's column and row. The modulo and division turn them into fractions,
        // so column 3 of 10 gives a left edge of 0.3 and a width of 0.1.
        int x = this.previewImage.getSmallXIndexBySmallIndex(index);
        int y = this.previewImage.getSmallYIndexBySmallIndex(index);

        // select this frame's cell within the sprite sheet
        cornerProcessor.setCropRatios(x % previewImage.h_size * 1f / previewImage.h_size,
                y % previewImage.t_size * 1f / previewImage.t_size, 1f / previewImage.h_size,
                1f / previewImage.t_size);

        // Offline downloads read the preview file for the current second from DownloadObject.
        // Otherwise the path comes from PreviewImage for the sheet index that covers that second.
        Uri uri = null;
        if(downloadObject != null){
            uri = Uri.parse("file://" + downloadObject.getPreImgPath(currentPosition / 1000));
        }else{
            uri = Uri.parse("file://" + previewImage.getSaveImgPath(previewImage.getIndex(currentPosition/1000)));
        }

        loadImage(cornerProcessor, uri);
    }

    /**
     * When the file is present, the spinner and its background are hidden and the cover is shown;
     * when it is missing, the opposite happens. With a DownloadObject, an empty path or absent
     * file only shows the spinner and starts no download.
     */
    final void refreshPreview() {
        int position = currentPosition / 1000;
        if(downloadObject != null){
            String path = downloadObject.getPreImgPath(position);
            if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                loadingView.setVisibility(View.GONE);
                loadingBackground.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                showCurrentPreview();
            } else {
                loadingView.setVisibility(View.VISIBLE);
                loadingBackground.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);
            }
        }else{
            if (previewImage.imageExists(position)) {
                loadingView.setVisibility(View.GONE);
                loadingBackground.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                showCurrentPreview();
            } else {
                loadingView.setVisibility(View.VISIBLE);
                loadingBackground.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);

                // The earlier single-sheet download is cancelled before the one for the latest
                // position starts, and category 1000 is passed as given.
                previewLoader.cancelJob();
                previewLoader.startDownload(previewImage.getIndex(position), 1000, downloadCallback);
            }
        }
    }

    /**
     * A fresh loader sets its cache basePath on the new image, and the old loader is dropped.
     */
    public void setPreviewImage(PreviewImage previewImage){
        this.previewImage = previewImage;
        previewLoader = new PreviewLoader(QimoApplication.getContext());
        previewLoader.setPreviewImage(previewImage);
    }

    /**
     * The time text is updated on every call, even with no PreviewImage. The preview refreshes
     * only when the interval bucket changes. With mInterval 10, moving from 25000 to 29000 ms
     * stays in bucket 2, while 31000 ms enters bucket 3. An mInterval of 0 skips refreshing, which
     * avoids a division by zero.
     */
    public void onProgressChanged(int progress, int secDurationTime, boolean isCloudMirror) {
        if (timeText != null) {
            timeText.setText(StringUtils.stringForTime(progress));
        }

        if(this.previewImage == null){
            return;
        }

        int interval = this.previewImage.mInterval;
        if (interval != 0 && currentPosition / 1000 / interval != progress / 1000 / interval) {
            currentPosition = progress;
            refreshPreview();
        }
    }

    public void onIndexChanged(int progress) {

    }

    private void loadImage(BasePostprocessor postprocessor, Uri uri) {
        // The image is decoded as RGB_565, which uses two bytes per pixel instead of the four of
        // ARGB_8888, and the crop postprocessor runs on the decoded bitmap.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(postprocessor)
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder()
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .build())
                .setResizeOptions(new ResizeOptions(220, 3720, 4096.0F))
                .setProgressiveRenderingEnabled(false)
                .build();
        // This passes no caller context and keeps no reference to the returned data source.
        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
    }

    /**
     * This cancels only the tracked single-sheet job; full-set and cache-clean jobs already queued
     * are left alone.
     */
    public void release(){
        if(null != previewLoader){
            previewLoader.cancelJob();
        }
    }
}
