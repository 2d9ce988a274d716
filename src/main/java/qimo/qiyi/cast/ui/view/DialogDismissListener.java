/*
 * Dialog button handler that only dismisses the dialog it was clicked in, leaving the rate
 * selection unchanged.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final RateSwitchPanel ratePanel;

    DialogDismissListener(RateSwitchPanel ratePanel) {
        this.ratePanel = ratePanel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
