/*
 * When the panel-show animation ends, shows the half panel, hides the main panel and clears
 * animations on the CastPanelManager reached through the owning PanelShowRunnable.
 */
package qimo.qiyi.cast.ui.view;

import com.velreren.animation.layer.IActionHandler;

class AnimationEndHandler implements IActionHandler {
    
    final PanelShowRunnable owner;
    
    AnimationEndHandler(PanelShowRunnable owner) {
        this.owner = owner;
    }
    
    /**
     * The action string is ignored; any end event triggers the same swap.
     */
    @Override
    public void handleAction(String action) {
        owner.panel.showOrHideHalfPanel(true);
        owner.panel.showOrHideMainPanel(false);
        owner.panel.clearAnimations();
    }
}
