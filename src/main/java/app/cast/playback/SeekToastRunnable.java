/*
 * Runnable for the UI thread that passes the seek-invalid toast and 5000 to
 * DlnaUtils.showToastRepeatedly.
 */
package app.cast.playback;

import android.widget.Toast;

import cast.util.DlnaUtils;

class SeekToastRunnable implements Runnable {
    final SeekStateTracker owner;
    final Toast toast;

    SeekToastRunnable(SeekStateTracker seekStateTracker, Toast toast) {
        this.owner = seekStateTracker;
        this.toast = toast;
    }

    @Override
    public void run() {
        DlnaUtils.showToastRepeatedly(this.toast, 5000);
    }
}
