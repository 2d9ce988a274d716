/*
 * Confirm button of the rate switch dialog: passes the stored position to the presenter and then
 * shows the hint for it. These are the same two calls a non-selectable click makes.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class RateConfirmListener implements DialogInterface.OnClickListener {

    final RateSwitchPanel ratePanel;
    final int position;

    RateConfirmListener(RateSwitchPanel ratePanel, int position) {
        this.ratePanel = ratePanel;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.ratePanel.presenter.onRateSelected(position);
        this.ratePanel.showUnsupportedHint(position);
    }
}
