/*
 * Places the preview seek popup beside an anchor view and sends a show pingback.
 * PreviewSeekController posts it to the UI thread and owns the popup. The anchor is looked up when
 * the task runs, so nothing is shown if the anchor is gone by then.
 */
package cast.devicelist.callbacks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import cast.pingback.CastPingback;
import qimo.qiyi.cast.ui.view.CastPanelManager;

class PreviewPositionTask implements Runnable {
    final PreviewSeekController owner;
    final Activity activity;
    final int anchorId;
    final int xOffset;
    final int gravity;

    PreviewPositionTask(PreviewSeekController owner, Activity activity, int anchorId, int xOffset, int gravity) {
        this.owner = owner;
        this.activity = activity;
        this.anchorId = anchorId;
        this.xOffset = xOffset;
        this.gravity = gravity;
    }

    @Override
    public void run() {
        View anchorView = activity.findViewById(anchorId);
        if (anchorView == null) {
            return;
        }
        int pw = owner.seekView.getPopupWidth();
        int ph = owner.seekView.getPopupHeight();
        // A popup size of zero or less is replaced by the dimen resources, so the centring below
        // has a size to work with.
        if (pw <= 0) {
            pw = QimoApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dlanmodule_seek_pop_window_width);
        }
        if (ph <= 0) {
            ph = QimoApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dlanmodule_seek_pop_window_height);
        }

        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);
        int x, y;
        // Centres the popup horizontally on the anchor: an anchor at screen x 100 that is 300
        // wide, with a popup 200 wide, gives 100 + (300 - 200) / 2 = 150.
        x = (int) (loc[0] + (anchorView.getMeasuredWidth() - pw) / 2.0f);
        // The xOffset value acts as a vertical offset. For any gravity other than the three cases
        // below, y is that offset alone and is not tied to the anchor.
        y = xOffset;
        // 按对齐方式计算弹窗的纵坐标
        switch (gravity) {
            case Gravity.CENTER_VERTICAL:
                y = (int) (loc[1] + (anchorView.getMeasuredHeight() - ph) / 2.0f + xOffset);
                break;
            case Gravity.TOP:
                y = loc[1] + xOffset;
                break;
            case Gravity.BOTTOM:
                y = loc[1] + anchorView.getMeasuredHeight() + xOffset;
                break;
        }
        owner.seekView.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        // The pingback page is half_panel while the portrait view is visible and main_panel
        // otherwise.
        if (CastPanelManager.getInstance().isPortraitViewVisible()) {
            CastPingback.sendShowPingback("half_panel", "cast_seek_pic", "");
        } else {
            CastPingback.sendShowPingback("main_panel", "cast_seek_pic", "");
        }
    }
}
