package qimo.qiyi.cast.ui.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed look of the Wi-Fi settings row: dimmed while touched. Returns false so the row's click
 * still opens the settings.
 */
class WifiSettingTouchListener implements View.OnTouchListener {
    final DevicesListPanel panel;

    WifiSettingTouchListener(DevicesListPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1.0f);
                break;
            default:
                break;
        }
        return false;
    }
}
