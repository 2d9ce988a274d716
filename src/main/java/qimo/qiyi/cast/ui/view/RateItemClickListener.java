/*
 * Handles a click on a rate row. It reads the rate from the row's tag, where a missing tag throws
 * on unboxing, reports the selection, and sends an extra click pingback for HDR rates. A
 * selectable rate opens the switch dialog; any other rate goes straight to the presenter and then
 * the hint is shown.
 */
package qimo.qiyi.cast.ui.view;

import android.view.View;
import android.widget.AdapterView;

import app.cast.CastDataCenter;
import cast.pingback.CastPingback;

class RateItemClickListener implements AdapterView.OnItemClickListener {
    final RateSwitchPanel ratePanel;

    RateItemClickListener(RateSwitchPanel ratePanel) {
        this.ratePanel = ratePanel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int rate = (Integer) view.getTag();
        this.ratePanel.reportRateSelected(rate);
        if (CastDataCenter.isHdrRate(rate)) {
            CastPingback.sendClickPingback("main_panel", "cast_ml_list", "cast_qxd_hdr");
        }
        if (this.ratePanel.presenter.isRateSelectable(rate)) {
            this.ratePanel.showSwitchDialog(rate);
        } else {
            this.ratePanel.presenter.onRateSelected(rate);
            this.ratePanel.showUnsupportedHint(rate);
        }
    }
}
