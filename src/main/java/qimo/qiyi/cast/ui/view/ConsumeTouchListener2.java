/*
 * Touch listener that reports every touch event as consumed by returning true, so the view's own
 * touch handling never receives it.
 */
package qimo.qiyi.cast.ui.view;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener2
        implements View.OnTouchListener {
    final MainPanelView panel;

    ConsumeTouchListener2(MainPanelView mainPanelView) {
        this.panel = mainPanelView;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
