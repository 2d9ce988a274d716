/*
 * Consumes every touch on its view by returning true, so no touch passes on to the views beneath
 * it.
 */
package qimo.qiyi.cast.ui.view;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final CastHalfPanel panel;

    ConsumeTouchListener(CastHalfPanel castHalfPanel) {
        this.panel = castHalfPanel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
