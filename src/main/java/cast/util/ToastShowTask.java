/*
 * Timer task that shows the given Toast when it runs.
 */
package cast.util;

import android.widget.Toast;

import java.util.TimerTask;

final class ToastShowTask extends TimerTask {
    final Toast toast;

    ToastShowTask(Toast toast) {
        this.toast = toast;
    }

    @Override
    public void run() {
        this.toast.show();
    }
}
