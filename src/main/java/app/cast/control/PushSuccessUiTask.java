package app.cast.control;

import hessian.Qimo;

/**
 * UI-thread follow-up of a successful push: the caller gets the pushed video's info and the cast
 * video list is rebuilt for it (SwitchDeviceTask's work).
 */
class PushSuccessUiTask extends SwitchDeviceTask {
    PushSuccessUiTask(DlnaCastController controller, Qimo video) {
        super(controller, video);
    }
}
