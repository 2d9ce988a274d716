/*
 * Closes the owning device list panel's connectDialog on click, with no other effect; the dialog
 * must exist.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class DismissConnectDialogClickListener implements DialogInterface.OnClickListener{

    final DevicesListPanel owner;

    DismissConnectDialogClickListener(DevicesListPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface v, int id) {

        owner.connectDialog.dismiss();
    }
}
