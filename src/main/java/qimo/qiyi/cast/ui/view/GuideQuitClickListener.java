/*
 * Click handler for the guide's quit control. It logs the click under MainPanelView's tag, then
 * hides the guide through showGuide(false).
 */
package qimo.qiyi.cast.ui.view;

import android.view.View;

import cast.util.DlnaLog;

class GuideQuitClickListener
        implements View.OnClickListener {
    final MainPanelView panel;

    GuideQuitClickListener(MainPanelView mainPanelView) {
        this.panel = mainPanelView;
    }

    public void onClick(View view) {
        DlnaLog.logDebug(MainPanelView.TAG, new Object[]{" showGuide quit on click"});
        this.panel.showGuide(false);
    }
}
