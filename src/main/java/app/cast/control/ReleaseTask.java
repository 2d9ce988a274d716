/*
 * Runnable that sends cast action 2801 through CastActionSender on whatever thread runs it.
 */
package app.cast.control;

import qimo.cast.action.CastActionSender;

class ReleaseTask implements Runnable {

    ReleaseTask(DlnaCastController controller) {
        this.controller = controller;
    }

    final DlnaCastController controller;

    @Override
    public void run() {
        CastActionSender.sendAction2801();
    }
}
