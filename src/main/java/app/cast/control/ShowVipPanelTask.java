/*
 * Posts VipPanelUiTask onto the UI thread of the player's current activity. If there is no
 * activity, the request is dropped.
 */
package app.cast.control;

import android.app.Activity;

import cast.util.DlnaLog;

class ShowVipPanelTask implements Runnable {

    ShowVipPanelTask(DlnaCastController controller) {
        this.controller = controller;
    }

    final DlnaCastController controller;

    @Override
    public void run() {
        Activity activity = controller.playerDataCenter.getActivity();
        if (activity == null) {
            DlnaLog.logDebug(DlnaCastController.TAG, " onShowVipPanel activity is null ");
            return;
        }

        activity.runOnUiThread(new VipPanelUiTask(this));
    }
}
