package app.cast.control;

import app.cast.core.player.action.CastActionSender;

class SendPingbackTask implements Runnable {

    SendPingbackTask(DlnaCastController controller) {
        this.controller = controller;
    }

    final DlnaCastController controller;

    @Override
    public void run() {
        CastActionSender.sendDeviceInfo(controller.playerDataCenter.getQimo());
    }
}
