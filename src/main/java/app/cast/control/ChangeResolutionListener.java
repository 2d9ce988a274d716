/*
 * Reacts to the result of a resolution change on the cast device. On success it clears the pending
 * play state and copies the current Qimo's resolution into the controller. For a connected device
 * that DeviceUtils marks as needing MP4, it also records the device uuid when the new rate is
 * above BS_High. On DLNA connections it then refreshes the seek time, whether or not the change
 * succeeded.
 */
package app.cast.control;

import hessian.Qimo;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

import app.cast.CastDataCenter;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import app.cast.dlan.model.BitrateType;

class ChangeResolutionListener implements IQimoResultListener {

    ChangeResolutionListener(DlnaCastController controller) {
        this.controller = controller;
    }

    final DlnaCastController controller;

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        // A null result counts as a failure, so the pending state is left as it is.
        boolean isSuccess = result != null && result.isSuccess();
        DlnaLog.logDebug(DlnaCastController.TAG, " changeResolution # result OK: ", isSuccess);
        if (isSuccess) {
            controller.playStateHolder.clearPending();
            Qimo qimo = controller.playerDataCenter.getQimo();
            if (qimo != null) {
                controller.setCurrentRate(qimo.getResolution());
                QimoDevicesDesc device = controller.castDeviceManager.getConnectedDevice();
                // Both values go through CastDataCenter.toTranslatedCode, so the two raw
                // resolutions are compared on the same scale.
                if (DeviceUtils.shouldRequestMp4(device) && CastDataCenter.toTranslatedCode(qimo.getResolution()) > CastDataCenter.toTranslatedCode(BitrateType.BS_High.getValue())) {
                    controller.playerDataCenter.recordUuid(device.uuid);
                    DlnaLog.logDebug(DlnaCastController.TAG, " changeResolution # updateRequestMp4DeviceChangeRateCount uuid: ", device.uuid);
                }
            }
        }

        // Reached on failure as well as on success.
        if (controller.castDeviceManager.isDlnaProtocol()) {
            controller.updateDlnaSeekTime(true);
        }
    }
}
