/*
 * Forwards the PopupWindow dismissal to the panel's onDismiss, so panel cleanup such as event bus
 * unregistering runs however the popup closes.
 */
package qimo.qiyi.cast.ui.view;

import android.widget.PopupWindow;

class PanelDismissListener implements PopupWindow.OnDismissListener {

    final PopupPanelController controller;
    final BasePanel panel;

    PanelDismissListener(PopupPanelController controller, BasePanel panel) {
        this.controller = controller;
        this.panel = panel;
    }

    @Override
    public void onDismiss() {
        this.panel.onDismiss();
    }
}
