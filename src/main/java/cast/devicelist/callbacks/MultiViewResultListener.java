/*
 * Handles the result of a view change requested by MultiViewPanel. A null or failed result shows a
 * failure toast in the panel's context. Success under the DLNA protocol asks DlnaCastController to
 * update its seek time.
 */
package cast.devicelist.callbacks;

import android.widget.Toast;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.basecore.widget.ToastUtils;

import app.cast.control.DlnaCastController;
import app.cast.CastManager;
import cast.util.DlnaLog;

class MultiViewResultListener implements IQimoResultListener {

    final MultiViewPanel panelController;

    MultiViewResultListener(MultiViewPanel panelController) {
        this.panelController = panelController;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult result) {
        // A null result counts as a failure and gets the same toast.
        boolean succeeded = result != null && result.isSuccess();
        DlnaLog.logInfo(MultiViewPanel.TAG, "onMultiViewItemSelected  result = ", succeeded);

        // Success under any protocol other than DLNA does nothing further.
        if (succeeded && CastManager.getInstance().isDlnaProtocol()) {
            DlnaCastController.getInstance().updateDlnaSeekTime(true);
        } else if (!succeeded) {
            ToastUtils.defaultToast(
                    panelController.context,
                    QimoApplication.getContext().getString(R.string.dlanmodule_multi_view_panel_change_failed),
                    Toast.LENGTH_LONG
            );
        }
    }
}
