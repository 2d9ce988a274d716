/*
 * Acts as an animation-layer action callback: for any action string, it resets the half panel
 * controller's playback and clears the animation on the panel's parent view.
 */
package qimo.qiyi.cast.ui.view;

import com.velreren.animation.layer.IActionHandler;

class ClearAnimationActionHandler implements IActionHandler {
    final CastHalfPanel panel;

    ClearAnimationActionHandler(CastHalfPanel castHalfPanel) {
        this.panel = castHalfPanel;
    }

    public void handleAction(String str) {
        this.panel.controller.resetPlayback();
        this.panel.parentView.clearAnimation();
    }
}
