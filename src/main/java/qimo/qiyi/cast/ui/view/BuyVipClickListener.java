/*
 * Handles the buy button of the VIP dialog. It dismisses the dialog, then hides the preview panel
 * or refreshes the seek position, depending on the flag captured when the dialog was built.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class BuyVipClickListener implements DialogInterface.OnClickListener {
    final CastPanel panel;
    final boolean isShowBuyVipPanel;

    BuyVipClickListener(CastPanel castPanel, boolean z) {
        this.panel = castPanel;
        this.isShowBuyVipPanel = z;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.panel.vipDialog.dismiss();
        if (this.isShowBuyVipPanel) {
            this.panel.getCastControl().hidePreviewPanel();
        } else {
            this.panel.getCastControl().refreshSeekPosition();
        }
    }
}
