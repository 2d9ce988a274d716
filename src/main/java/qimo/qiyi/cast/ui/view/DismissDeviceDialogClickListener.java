/*
 * Closes the cast panel's errorDialog on click and does nothing else; errorDialog must be set
 * beforehand.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class DismissDeviceDialogClickListener implements DialogInterface.OnClickListener{

    final CastPanel owner;

    DismissDeviceDialogClickListener(CastPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface v, int id) {
        owner.errorDialog.dismiss();
    }
}
