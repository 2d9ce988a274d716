package qimo.qiyi.cast.ui.view;

import android.view.MotionEvent;
import android.view.View;

class PanelDismissTouchListener implements View.OnTouchListener {
    final TipBubbleRunnable tipRunnable;

    PanelDismissTouchListener(TipBubbleRunnable tipBubbleRunnable) {
        this.tipRunnable = tipBubbleRunnable;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch dismisses the help bubble; returning false lets the touch continue.
        this.tipRunnable.panel.helpBubbleTips.dismiss();
        return false;
    }
}
