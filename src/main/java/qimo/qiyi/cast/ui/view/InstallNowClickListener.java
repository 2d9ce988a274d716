/*
 * Handles the install-now button: closes the panel's qiyiGuoInstallDialog, opens the download page
 * through castController, then reports an install_now click. The dialog is gone before navigation
 * starts.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

import cast.pingback.CastPingback;

class InstallNowClickListener implements DialogInterface.OnClickListener{

    final DevicesListPanel panel;

    InstallNowClickListener(DevicesListPanel panel){
        this.panel = panel;
    }

    @Override
    public void onClick(DialogInterface v, int id) {
        panel.qiyiGuoInstallDialog.dismiss();
        panel.castController.openDownloadPage();

        //add pingback
        CastPingback.sendClickPingback("devices_list_panel", "qyg_installtips", "install_now");

    }
}
