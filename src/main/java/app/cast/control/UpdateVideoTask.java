/*
 * Brings the controller in line with what the cast device is playing. For DLNA it only passes on
 * the data center's video state. Otherwise it reads the device's video description and skips a
 * null description or an empty transition state. It then saves the old album and tv ids and
 * updates the state, the play records and the data-center video data, in that order. Last, it
 * checks the portrait card against the old ids.
 */
package app.cast.control;

import android.text.TextUtils;

import hessian.Qimo;

import org.teldetix.video.qimo.businessdata.QimoVideoDesc;

import cast.util.DlnaLog;

class UpdateVideoTask implements Runnable {

    UpdateVideoTask(DlnaCastController controller) {
        this.controller = controller;
    }

    final DlnaCastController controller;

    @Override
    public void run() {
        DlnaLog.logWarning(DlnaCastController.TAG, " updateVideo #  start!");

        if (controller.castDeviceManager.isDlnaProtocol()) {
            controller.updateVideoState(controller.playerDataCenter.getVideoState());
        } else {
            QimoVideoDesc qimoVideoDesc = controller.castDeviceManager.getVideoOfDevices();
            // A null description leaves everything unchanged, including the state.
            if (qimoVideoDesc == null) {
                DlnaLog.logWarning(DlnaCastController.TAG, " UPDATEVIDEO video is null!");
                return;
            }

            // state 5: transition state
            if (TextUtils.isEmpty(qimoVideoDesc.tvId) && TextUtils.isEmpty(qimoVideoDesc.albumId)
                    && qimoVideoDesc.state == 5) {
                // Skipped only when both ids are empty and the state is 5; a state of 5 with any
                // id present goes on.
                DlnaLog.logDebug(DlnaCastController.TAG, " UPDATEVIDEO state is STATE_TRANSITION");
                return;
            }

            // Stay empty strings when no Qimo is held, and that is what the portrait card check
            // then receives.
            String oldAid = "", oldTvid = "";
            Qimo oldQimo = controller.playerDataCenter.getQimo();
            if (oldQimo != null) {
                oldAid = controller.playerDataCenter.getQimo().getAlbum_id();
                oldTvid = controller.playerDataCenter.getQimo().getTv_id();
                DlnaLog.logDebug(DlnaCastController.TAG, "checkUpdatePortraitCard set old aid = ", oldAid, " tvid = ", oldTvid);
            }

            // The old ids were captured before these updates, so checkUpdatePortraitCard compares
            // against the values from before this sync.
            controller.updateVideoState(qimoVideoDesc.state);
            controller.onQimoTvVideoChangeToSaveRecord(qimoVideoDesc.albumId, qimoVideoDesc.tvId);
            controller.onSetCurrentPlayRecordMsg(qimoVideoDesc.albumId, qimoVideoDesc.tvId);
            controller.updateVideoDataInDataCenter(qimoVideoDesc);
            controller.checkUpdatePortraitCard(oldAid, oldTvid);
        }
    }
}
