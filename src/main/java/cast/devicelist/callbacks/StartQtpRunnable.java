/*
 * Sends the current video's stream to the helper and then stops it. When the view model's data
 * manager holds a Qimo, its m3u8 URL goes to QtpHelper and panel event 9 is posted; otherwise the
 * code only logs.
 */
package cast.devicelist.callbacks;

import hessian.Qimo;

import org.velreren.basecore.eventbus.MessageEventBusManager;

import cast.dlan.module.event.PanelEvent;
import cast.util.DlnaLog;
import cast.util.QtpHelper;

class StartQtpRunnable implements Runnable {
    final DevicesListPanelViewModel viewModel;

    StartQtpRunnable(DevicesListPanelViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        Qimo currentQimo = viewModel.qimoDataManager.getQimo();
        if (currentQimo != null) {
            QtpHelper.sendQtpRequest(viewModel.activity, currentQimo.getM3u8Url());
            MessageEventBusManager.getInstance()
                    .post(new PanelEvent(9));
        } else {
            DlnaLog.logDebug(DevicesListPanelViewModel.TAG, " startQtp current video is null ");
        }
        // Reached on both branches, so the helper is stopped even when there was no video to send.
        QtpHelper.stopQtp();
    }
}
