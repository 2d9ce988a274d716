package qimo.qiyi.cast.ui.view;

import android.view.View;
import android.widget.AdapterView;

import app.cast.CastDataCenter;
import cast.pingback.CastPingback;

class ItemSelectClickListener implements AdapterView.OnItemClickListener {
    final RatePanel panel;

    ItemSelectClickListener(RatePanel ratePanel) {
        this.panel = ratePanel;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The row tag must be an Integer rate. The click is reported before the switch check, with
        // an extra pingback for HDR rates.
        int intValue = ((Integer) view.getTag()).intValue();
        this.panel.reportRateClick(intValue);
        if (CastDataCenter.isHdrRate(intValue)) {
            CastPingback.sendClickPingback("half_panel", "cast_ml_list", "cast_qxd_hdr");
        }
        // A rate that needs no confirmation is switched at once and the hint is shown. The others
        // get the confirmation dialog.
        if (!this.panel.presenter.isRateSelectable(intValue)) {
            this.panel.presenter.onRateSelected(intValue);
            this.panel.showUnsupportedHint(intValue);
            return;
        }
        this.panel.showRateSwitchDialog(intValue);
    }
}
