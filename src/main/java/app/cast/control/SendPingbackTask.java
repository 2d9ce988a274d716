/*
 * Runnable that sends action 2800 for the Qimo held by the player data center, read when the task
 * runs rather than when it is built.
 */
package app.cast.control;

import qimo.cast.action.CastActionSender;

class SendPingbackTask implements Runnable {

    SendPingbackTask(DlnaCastController controller) {
        this.controller = controller;
    }

    final DlnaCastController controller;

    @Override
    public void run() {
        CastActionSender.sendAction2800(controller.playerDataCenter.getQimo());
    }
}
