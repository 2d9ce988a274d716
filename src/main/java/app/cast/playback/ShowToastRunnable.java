/*
 * Runnable that, when run, passes its toast and 5000 to DlnaUtils.showToastRepeatedly, holding a
 * PushNextManager reference.
 */
package app.cast.playback;

import android.widget.Toast;

import cast.util.DlnaUtils;

class ShowToastRunnable implements Runnable {
    final PushNextManager owner;
    final Toast toast;

    ShowToastRunnable(PushNextManager pushNextManager, Toast toast) {
        this.owner = pushNextManager;
        this.toast = toast;
    }

    @Override
    public void run() {
        DlnaUtils.showToastRepeatedly(this.toast, 5000);
    }
}
