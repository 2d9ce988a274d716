/*
 * UI-thread part of ShowVipPanelTask. It sends action 2803 for the current qimo, then calls
 * showOrHideHalfPanel(false) on CastPanelManager.
 */
package app.cast.control;

import qimo.cast.action.CastActionSender;
import qimo.qiyi.cast.ui.view.CastPanelManager;

class VipPanelUiTask implements Runnable {

    VipPanelUiTask(ShowVipPanelTask owner) {
        this.owner = owner;
    }

    final ShowVipPanelTask owner;

    @Override
    public void run() {
        CastActionSender.sendAction2803(owner.controller.playerDataCenter.getQimo());
        CastPanelManager.getInstance().showOrHideHalfPanel(false);
    }
}
