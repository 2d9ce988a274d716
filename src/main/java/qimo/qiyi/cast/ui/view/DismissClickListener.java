/*
 * Negative-button handler for RatePanel's rate switch dialog: it dismisses the dialog without
 * applying any rate.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final RatePanel owner;

    DismissClickListener(RatePanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
