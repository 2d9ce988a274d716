/*
 * Dismisses the owner panel's qtpDialog when its cancel button is pressed; the dialog must already
 * exist.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener{

    final DevicesListPanel owner;

    CancelDialogClickListener(DevicesListPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface v, int id) {
        owner.qtpDialog.dismiss();
    }
}
