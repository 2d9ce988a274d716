/*
 * Timer task that, when it fires, cancels the given toast and then the timer that ran it, so that
 * timer runs no further tasks.
 */
package cast.util;

import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

final class ToastCancelTask extends TimerTask {

    final Toast toast;
    final Timer timer;

    ToastCancelTask(Toast toast, Timer timer) {
        this.toast = toast;
        this.timer = timer;
    }

    @Override
    public void run() {
        this.toast.cancel();
        this.timer.cancel();
    }
}
