/*
 * Shows the device list's help bubble beside the help icon when the icon exists and is not GONE.
 * It builds a touchable BubbleTips1, stores it on the panel and places it from the icon's screen
 * location. It then shows the bubble over the activity's decor view, sends a show pingback and
 * records that the help guide was shown.
 */
package qimo.qiyi.cast.ui.view;

import android.view.View;

import com.velreren.baselib.utils.ui.UIUtils;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import org.velreren.basecore.widget.bubble.BubbleTips1;

import cast.pingback.CastPingback;
import cast.util.DlnaUtils;

class TipBubbleRunnable implements Runnable {
    final DevicesListPanel panel;

    TipBubbleRunnable(DevicesListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // Skipped when the icon is missing or is GONE (visibility 8).
        if (this.panel.helpIconView != null && this.panel.helpIconView.getVisibility() != View.GONE) {
            DevicesListPanel devicesListPanel = this.panel;
            devicesListPanel.helpBubbleTips = new BubbleTips1.Builder(this.panel.activity).setMessage(QimoApplication.getContext().getString(R.string.dlanmodule_cast_main_panel_xiaoi_tip)).create();
            this.panel.helpBubbleTips.setTouchable(true);
            this.panel.helpBubbleTips.setTouchInterceptor(new PanelDismissTouchListener(this));
            int[] location = new int[2];
            this.panel.helpIconView.getLocationOnScreen(location);
            // The bubble goes 222 dp to the left of the icon at the same vertical position. For
            // example, with the icon at x=800 px and dip2px returning 444, offsetX is 356.
            int offsetX = location[0] - UIUtils.dip2px(this.panel.activity, 222.0f);
            int offsetY = location[1];
            this.panel.helpBubbleTips.setGravity(3);
            this.panel.helpBubbleTips.setOffset(offsetX, offsetY);
            this.panel.helpBubbleTips.showAtLocation(this.panel.activity.getWindow().getDecorView(), 51);
            CastPingback.sendShowPingback("devices_list_panel", "cast_tips", "");
            DlnaUtils.setHasShowDeviceHelpGuide(true);
        }
    }
}
