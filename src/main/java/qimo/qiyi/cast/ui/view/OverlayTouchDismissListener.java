/*
 * Touch listener that dismisses the panel's seekTips on each touch event and returns false, so the
 * event continues to normal handling.
 */
package qimo.qiyi.cast.ui.view;

import android.view.MotionEvent;
import android.view.View;

class OverlayTouchDismissListener
        implements View.OnTouchListener {
    final MainPanelView panel;

    OverlayTouchDismissListener(MainPanelView mainPanelView) {
        this.panel = mainPanelView;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.panel.seekTips.dismiss();
        return false;
    }
}
