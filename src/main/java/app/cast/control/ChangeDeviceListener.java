/*
 * Handles the connect result when switching to a new device: on success it clears the begin
 * timestamp of the video captured at construction, pushes it through the controller and then
 * records the new device as current.
 */
package app.cast.control;

import cast.util.DlnaLog;
import cast.util.DlnaUtils;

import hessian.Qimo;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;
import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;

class ChangeDeviceListener implements IQimoResultListener {
    final DlnaCastController owner;
    final Qimo qimo;
    final QimoDevicesDesc device;

    ChangeDeviceListener(DlnaCastController dlnaCastController, Qimo qimo, QimoDevicesDesc qimoDevicesDesc) {
        owner = dlnaCastController;
        this.qimo = qimo;
        device = qimoDevicesDesc;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoActionBaseResult) {
        boolean isSuccess = false;
        // A null result counts as failure, so nothing is pushed and the current device stays
        // unchanged.
        if (qimoActionBaseResult != null && qimoActionBaseResult.isSuccess()) {
            isSuccess = true;
        }
        DlnaLog.logDebug(DlnaCastController.TAG, " pushVideoToNewDevice # connect result", isSuccess);
        if (!isSuccess) {
            return;
        }

        // The captured video may be null; then the push is skipped and the new device is not
        // recorded.
        if (qimo == null) {
            DlnaLog.logWarning(DlnaCastController.TAG, " pushVideoToNewDevice # videoData is null,ignore!");
            return;
        }
        DlnaLog.logDebug(DlnaCastController.TAG, " pushVideoToNewDevice # seekTime=", qimo.getSeekTime(), " aid=", qimo.getAlbum_id(), " tvid=", qimo.getTv_id());
        qimo.setBegTimeStamp(0L);
        owner.pushVideo(qimo, "changeDevice");
        // The current device is set only after pushVideo returns, so it stays the old one if the
        // push throws.
        DlnaUtils.setCurrentDevice(device);
    }
}
