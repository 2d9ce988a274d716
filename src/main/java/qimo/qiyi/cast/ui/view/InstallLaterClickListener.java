/*
 * Handles the install-later button: closes the panel's qiyiGuoInstallDialog without any navigation
 * and reports an install_later click under the qyg_installtips block.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

import cast.pingback.CastPingback;

class InstallLaterClickListener implements DialogInterface.OnClickListener{

    final DevicesListPanel panel;

    InstallLaterClickListener(DevicesListPanel panel){
        this.panel = panel;
    }

    @Override
    public void onClick(DialogInterface v, int id) {
        panel.qiyiGuoInstallDialog.dismiss();
        //add pingback
        CastPingback.sendClickPingback("devices_list_panel", "qyg_installtips", "install_later");
    }
}
