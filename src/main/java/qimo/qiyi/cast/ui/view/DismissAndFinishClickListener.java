/*
 * On click, closes the owning cast panel's vipDialog, then asks the cast control to reset the
 * panel.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class DismissAndFinishClickListener implements DialogInterface.OnClickListener{

    final CastPanel owner;

    DismissAndFinishClickListener(CastPanel owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface v, int id) {
        owner.vipDialog.dismiss();
        owner.getCastControl().resetPanel();
    }
}
