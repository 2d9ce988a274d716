/*
 * Acts as the touch interceptor for the expand tip bubble. Any touch dismisses the bubble, and
 * returning false leaves the touch to be handled normally.
 */
package qimo.qiyi.cast.ui.view;

import android.view.MotionEvent;
import android.view.View;

class BubbleDismissTouchListener implements View.OnTouchListener {
    final ShowBubbleTipRunnable tipRunnable;

    BubbleDismissTouchListener(ShowBubbleTipRunnable showBubbleTipRunnable) {
        this.tipRunnable = showBubbleTipRunnable;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.tipRunnable.panel.bubbleTips.dismiss();
        return false;
    }
}
