/*
 * Moves the unlock-episode step onto the UI thread of the player's current activity.
 * UnlockEpisodeUiTask reads the qimo stored here.
 */
package app.cast.control;

import android.app.Activity;

import hessian.Qimo;

import cast.util.DlnaLog;

class ShowUnlockEpisodeTask implements Runnable {

    ShowUnlockEpisodeTask(DlnaCastController controller, Qimo qimo) {
        this.controller = controller;
        this.qimo = qimo;
    }

    final DlnaCastController controller;
    final Qimo qimo;

    @Override
    public void run() {
        Activity activity = controller.playerDataCenter.getActivity();
        // With no activity the request is dropped and nothing is retried.
        if (activity == null) {
            DlnaLog.logDebug(DlnaCastController.TAG, " showUnlockEpisodePage activity is null ");
            return;
        }

        activity.runOnUiThread(new UnlockEpisodeUiTask(this));
    }
}
