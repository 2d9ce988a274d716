/*
 * Sends action 2800 for the given qimo, then asks the controller to refresh its cast video list
 * for that same qimo, in that order.
 */
package app.cast.control;

import hessian.Qimo;

import qimo.cast.action.CastActionSender;

class SwitchDeviceTask implements Runnable {

    SwitchDeviceTask(DlnaCastController controller, Qimo qimo) {
        this.controller = controller;
        this.qimo = qimo;
    }

    final DlnaCastController controller;
    final Qimo qimo;

    @Override
    public void run() {
        CastActionSender.sendAction2800(qimo);
        controller.updateVideoListForCast(qimo);
    }
}
