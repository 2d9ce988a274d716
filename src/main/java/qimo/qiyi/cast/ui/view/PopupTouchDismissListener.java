/*
 * Touch listener that dismisses the panel's multiViewTips on each touch event and returns false,
 * so the event still reaches normal handling.
 */
package qimo.qiyi.cast.ui.view;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchDismissListener
        implements View.OnTouchListener {
    final MainPanelView panel;

    PopupTouchDismissListener(MainPanelView mainPanelView) {
        this.panel = mainPanelView;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.panel.multiViewTips.dismiss();
        return false;
    }
}
