/*
 * Closes the device list panel's llbBlockDialog when clicked; the field must hold the dialog that
 * was shown.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class DismissLlbBlockDialogClickListener implements DialogInterface.OnClickListener{

    final DevicesListPanel owner;

    DismissLlbBlockDialogClickListener(DevicesListPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface v, int id) {
        owner.llbBlockDialog.dismiss();
    }
}
