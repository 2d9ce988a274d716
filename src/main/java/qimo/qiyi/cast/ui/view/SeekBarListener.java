/*
 * Drives MainPanelView's progress bar. While the user drags, each change turns the bar percentage
 * into a time position, updates the time label and the preview, and records the direction. On
 * release it seeks, closes the preview and sends one pingback. dragCount, reset when touch starts,
 * tells a drag from a tap.
 */
package qimo.qiyi.cast.ui.view;

import android.widget.SeekBar;

import cast.pingback.CastPingback;
import cast.util.DlnaLog;
import cast.util.DlnaUtils;

class SeekBarListener
        implements SeekBar.OnSeekBarChangeListener {
    boolean isForward;
    final MainPanelView panel;
    private int dragCount;
    private int lastProgress;

    SeekBarListener(MainPanelView mainPanelView) {
        this.panel = mainPanelView;
        this.dragCount = 0;
        this.lastProgress = 0;
        this.isForward = false;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            DlnaLog.logDebug(MainPanelView.TAG, new Object[]{" onProgressChanged"});
            ++this.dragCount;
            long duration = this.panel.presenter.getShowDuration();
            // Progress is treated as a percentage: progress 30 with a duration of 200000 gives
            // 60000. The long multiplication happens before the division by 100.
            long seekMs = progress * duration / 100L;
            this.panel.currentTimeText.setText(DlnaUtils.formatDuration(seekMs));
            // The previous position starts at 0 and is not reset between drags, so the first move
            // of a new drag is compared with where the last one ended.
            this.isForward = seekMs > this.lastProgress;
            this.panel.presenter.showAndUpdatePreview((int) seekMs, (int) duration, this.isForward);
            DlnaLog.logDebug(MainPanelView.TAG, new Object[]{" onProgressChanged isForward is :", this.isForward, " seekMs is : ", seekMs, " lastProgress is : ", this.lastProgress});
            this.lastProgress = (int) seekMs;

        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        DlnaLog.logDebug(MainPanelView.TAG, new Object[]{" onStartTrackingTouch"});
        this.dragCount = 0;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        DlnaLog.logDebug(MainPanelView.TAG, new Object[]{" onStopTrackingTouch"});
        this.panel.seekToPercent(seekBar.getProgress());
        this.panel.presenter.closePreview();
        // More than one progress change counts as a drag; zero or one counts as a click, using
        // whatever direction isForward last held.
        if (this.dragCount > 1) {
            DlnaLog.logDebug(MainPanelView.TAG, new Object[]{" onStopTrackingTouch send seek drag pingback"});
            CastPingback.sendClickPingback("main_panel", "cast_f_progressbar", this.isForward ? "seek_ahead_drag" : "seek_back_drag");
        } else {
            DlnaLog.logDebug(MainPanelView.TAG, new Object[]{" onStopTrackingTouch send seek click pingback"});
            CastPingback.sendClickPingback("main_panel", "cast_f_progressbar", this.isForward ? "seek_ahead" : "seek_back");
        }

    }
}
