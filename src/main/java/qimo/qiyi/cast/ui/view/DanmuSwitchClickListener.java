/*
 * Dialog button handler that flips the barrage setting. It passes the inverse of isBarrageOn to
 * presenter.setAutoPlay, mirrors the new state on the barrage icon's selected state, and sends an
 * open or close click pingback.
 */
package qimo.qiyi.cast.ui.view;

import android.content.DialogInterface;

import cast.pingback.CastPingback;

class DanmuSwitchClickListener
        implements DialogInterface.OnClickListener {
    final MainPanelView panel;

    DanmuSwitchClickListener(MainPanelView mainPanelView) {
        this.panel = mainPanelView;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        boolean enable = !this.panel.isBarrageOn();
        this.panel.presenter.setAutoPlay(enable);
        this.panel.barrageIcon.setSelected(enable);
        CastPingback.sendClickPingback("main_panel", "cast_danmu_switch", enable ? "140743_opn" : "140742_cls");
    }
}
