/*
 * Confirms the qtp wait prompt: starts qtp through castController, closes the panel's qtpDialog,
 * then shows a toast telling the user to wait. The toast uses the panel's activity and a string
 * from the app context.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.velreren.basecore.widget.ToastUtils;

class WaitTipClickListener implements DialogInterface.OnClickListener{

    final DevicesListPanel owner;

    WaitTipClickListener(DevicesListPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface v, int id) {
        owner.castController.startQtp();
        owner.qtpDialog.dismiss();
        ToastUtils.defaultToast(owner.activity, QimoApplication.getContext().getString(R.string.dlanmodule_device_panel_qtp_info_wait_tip), 0);
    }
}
