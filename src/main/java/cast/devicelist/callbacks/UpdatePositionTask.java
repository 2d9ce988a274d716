/*
 * Player-panel bridge. Instances act as the PlayPauseResultListener for a CastPlayerPresenter. The
 * static helpers forward straight to the DlnaCastController singleton, except startPositionUpdate,
 * which starts the CyclicalTaskScheduler singleton.
 */
package cast.devicelist.callbacks;

import app.cast.control.DlnaCastController;
import cast.util.CyclicalTaskScheduler;

import hessian.Qimo;

import org.teldetix.video.qimo.listener.IQimoResultListener;

/**
 * Play/pause result listener of the player panel, plus the panel's position polling, play record
 * upload and live re-push.
 */
final class UpdatePositionTask extends PlayPauseResultListener {
    UpdatePositionTask(CastPlayerPresenter owner) {
        super(owner);
    }

    static void executePlayPause(IQimoResultListener listener) {
        DlnaCastController.getInstance().performPlayPause(listener);
    }

    static void startPositionUpdate() {
        CyclicalTaskScheduler.getInstance().start();
    }

    /**
     * Stopping goes to onExitQimoPlay on the controller, not to the scheduler that
     * startPositionUpdate started.
     */
    static void stopPositionUpdate() {
        DlnaCastController.getInstance().onExitQimoPlay();
    }

    static void resetPositionState() {
        DlnaCastController.getInstance().onQimoStop();
    }

    static void uploadQimoRc() {
        DlnaCastController.getInstance().saveCastPlayRecord();
    }

    static void sendRefresh(Qimo qimo, String from) {
        DlnaCastController.getInstance().pushVideo(qimo, from);
    }
}
