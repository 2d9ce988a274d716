/*
 * Builds and shows the tip bubble that points to the half panel's expand button. The bubble is
 * touchable, with an interceptor that dismisses it on any touch, and the stored flag records that
 * the tip has been shown.
 */
package qimo.qiyi.cast.ui.view;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import cast.util.DlnaUtils;

import org.velreren.basecore.widget.bubble.BubbleTips1;

class ShowBubbleTipRunnable implements Runnable {
    final CastHalfPanel panel;

    ShowBubbleTipRunnable(CastHalfPanel castHalfPanel) {
        this.panel = castHalfPanel;
    }

    @Override
    public void run() {
        this.panel.bubbleTips = new BubbleTips1.Builder(this.panel.activity).setMessage(QimoApplication.getContext().getString(R.string.dlanmodule_cast_half_panel_expand_main_panel_tip)).create();
        this.panel.bubbleTips.setTouchable(true);
        this.panel.bubbleTips.setTouchInterceptor(new BubbleDismissTouchListener(this));
        this.panel.bubbleTips.show(this.panel.expandButton, 48, 5, 0.0f);
        DlnaUtils.setHasShowExpandMainPanelTip(true);
    }
}
