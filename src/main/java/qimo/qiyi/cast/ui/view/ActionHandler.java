/*
 * Animation-layer callback for MainPanelView: any action string releases the presenter's live
 * panel, then clears the parent view's animation.
 */
package qimo.qiyi.cast.ui.view;

import com.velreren.animation.layer.IActionHandler;

class ActionHandler implements IActionHandler {
    final MainPanelView panel;

    ActionHandler(MainPanelView mainPanelView) {
        this.panel = mainPanelView;
    }

    @Override
    public void handleAction(String action) {
        this.panel.presenter.releaseLivePanel();
        this.panel.parentView.clearAnimation();
    }
}
