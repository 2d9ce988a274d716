/*
 * Touch listener that calls showGuide(false) for every touch event, down, move and up alike, and
 * returns true so the event is consumed.
 */
package qimo.qiyi.cast.ui.view;

import android.view.MotionEvent;
import android.view.View;

class HideTouchListener
        implements View.OnTouchListener {
    final MainPanelView panel;

    HideTouchListener(MainPanelView mainPanelView) {
        this.panel = mainPanelView;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.panel.showGuide(false);
        return true;
    }
}
