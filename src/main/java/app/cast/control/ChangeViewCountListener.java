/*
 * Counts down ticks and clears the controller's countdownActive flag once a tick value of 6 or
 * more arrives.
 */
package app.cast.control;

import cast.util.CountDownTimerHelper;
import cast.util.DlnaLog;

class ChangeViewCountListener implements CountDownTimerHelper.CountDownListener {

    ChangeViewCountListener(DlnaCastController controller) {
        this.controller = controller;
    }

    final DlnaCastController controller;

    @Override
    public void onCountDown(int countDown) {
        DlnaLog.logDebug(DlnaCastController.TAG, " ChangeViewTooOften,Count:", countDown);

        // For example, a tick of 6 gives 0 and ends the countdown, while a tick of 4 gives 2 and
        // leaves the flag set.
        int realCount = 6 - countDown;
        if (realCount <= 0) {
            DlnaLog.logDebug(DlnaCastController.TAG, " ChangeViewTooOften, do task");
            controller.countdownActive = false;
        }
    }
}
