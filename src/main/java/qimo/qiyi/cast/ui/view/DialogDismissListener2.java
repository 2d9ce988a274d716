/*
 * Dialog button handler that only dismisses the dialog it belongs to, whichever button index is
 * reported.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnClickListener {
    final MainPanelView panel;

    DialogDismissListener2(MainPanelView mainPanelView) {
        this.panel = mainPanelView;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
