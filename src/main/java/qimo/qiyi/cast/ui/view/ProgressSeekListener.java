/*
 * Drives seeking from the half panel's progress bar, whose progress is a percentage of the
 * controller's show duration. Each user change updates the time label and the preview and records
 * the direction. Releasing the thumb seeks to the final percentage, closes the preview and sends a
 * pingback for drag or tap, forward or back.
 */
package qimo.qiyi.cast.ui.view;

import android.widget.SeekBar;

import cast.pingback.CastPingback;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CastHalfPanel panel;
    /**
     * Counts user progress changes in the current touch and is reset when a touch starts.
     */
    private int dragCount;
    /**
     * Holds the last previewed position. It is not reset between touches, so the first change of a
     * touch is compared with the end of the previous one.
     */
    private int lastProgress;
    boolean isForward;

    ProgressSeekListener(CastHalfPanel castHalfPanel) {
        this.panel = castHalfPanel;
        this.dragCount = 0;
        this.lastProgress = 0;
        this.isForward = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (z) {
            DlnaLog.logDebug(CastHalfPanel.LOG_TAG, " onProgressChanged");
            this.dragCount++;
            long totalDuration = this.panel.controller.getShowDuration();
            // Example: progress 25 with a show duration of 200000 gives 25 * 200000 / 100 = 50000.
            // The long product avoids int overflow before the division.
            long j = (((long) i) * totalDuration) / 100;
            this.panel.currentTimeText.setText(DlnaUtils.formatDuration(j));
            // A position equal to the last one counts as backward.
            this.isForward = j > ((long) this.lastProgress);
            this.panel.controller.showAndUpdatePreview((int) j, (int) totalDuration, this.isForward);
            DlnaLog.logDebug(CastHalfPanel.LOG_TAG, " onProgressChanged isForward is :", Boolean.valueOf(this.isForward), " seekMs is : ", Long.valueOf(j), " lastProgress is : ", Integer.valueOf(this.lastProgress));
            this.lastProgress = (int) j;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        DlnaLog.logDebug(CastHalfPanel.LOG_TAG, " onStartTrackingTouch");
        this.dragCount = 0;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        DlnaLog.logDebug(CastHalfPanel.LOG_TAG, " onStopTrackingTouch");
        this.panel.seekToPercent(seekBar.getProgress());
        this.panel.controller.closePreview();
        // more than one progress change during the touch counts as a drag
        if (this.dragCount > 1) {
            DlnaLog.logDebug(CastHalfPanel.LOG_TAG, " onStopTrackingTouch send seek drag pingback");
            CastPingback.sendClickPingback("half_panel", "cast_h_progressbar", this.isForward ? "seek_ahead_drag" : "seek_back_drag");
            return;
        }
        DlnaLog.logDebug(CastHalfPanel.LOG_TAG, " onStopTrackingTouch send seek click pingback");
        // One change or none counts as a tap. With no change, isForward keeps its value from the
        // previous touch.
        CastPingback.sendClickPingback("half_panel", "cast_h_progressbar", this.isForward ? "seek_ahead" : "seek_back");
    }
}
