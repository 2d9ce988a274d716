/*
 * Switches between the main and half panel, reading the activity from CastDataCenter at run time
 * rather than when the runnable is created.
 */
package qimo.qiyi.cast.ui.view;

import app.cast.CastDataCenter;

class PanelVisibilityRunnable implements Runnable {
    
    final CastPanelManager panel;
    final boolean visible;
    
    PanelVisibilityRunnable(CastPanelManager panel, boolean visible) {
        this.panel = panel;
        this.visible = visible;
    }
    
    @Override
    public void run() {
        panel.switchMainHalfPanel(CastDataCenter.getInstance().getActivity(), visible);
    }
}
