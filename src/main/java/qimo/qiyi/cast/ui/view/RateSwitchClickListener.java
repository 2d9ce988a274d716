/*
 * Positive-button handler for RatePanel's confirmation dialog. It keeps the rate code fixed when
 * the dialog was built, applies it through the presenter, then shows the unsupported hint for that
 * same code.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

class RateSwitchClickListener implements DialogInterface.OnClickListener {
    final RatePanel owner;
    final int rateCode;

    RateSwitchClickListener(
            RatePanel ratePanel,
            int rateCode) {
        this.owner = ratePanel;
        this.rateCode = rateCode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.owner.presenter.onRateSelected(this.rateCode);
        this.owner.showUnsupportedHint(this.rateCode);
    }
}
