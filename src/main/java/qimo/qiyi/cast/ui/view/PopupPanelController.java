/*
 * Shows BasePanel instances in a single PopupWindow anchored to a given view. showPanel reads
 * size, content, cancelability, animation, gravity, offsets and dim amount from the panel, shows
 * the window, dims what is behind it and then calls the panel's onShow. hidePanel clears the dim
 * and dismisses the window, and the dismissal reaches the panel through PanelDismissListener.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cast.util.DlnaLog;

public class PopupPanelController {

    private static final String TAG = "J";
    private PopupWindow popupWindow;
    private Activity activity;
    private View anchorView;
    private Drawable transparentBackground;

    public PopupPanelController(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        // Background given to cancelable panels; a PopupWindow needs a background for outside
        // touches to close it.
        transparentBackground = new ColorDrawable(Color.TRANSPARENT);
        popupWindow = new PopupWindow();
    }

    public void showPanel(BasePanel panel) {
        popupWindow.setHeight(panel.getHeight());
        popupWindow.setWidth(panel.getWidth());
        View contentView = panel.createContentView(activity);
        popupWindow.setContentView(contentView);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Drawable background = null;
        if (panel.isCancelable()) {
            background = transparentBackground;
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        } else {
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
        }

        popupWindow.setBackgroundDrawable(background);

        // The dismiss listener is cached in the content view's tag, so a panel that reuses its
        // content view gets the same listener each time. The tag must hold a dismiss listener or
        // nothing, otherwise this cast throws.
        PopupWindow.OnDismissListener dismissListener = (PopupWindow.OnDismissListener) contentView
                .getTag();
        if (dismissListener == null) {
            dismissListener = new PanelDismissListener(this, panel);
            contentView.setTag(dismissListener);
        }
        popupWindow.setOnDismissListener(dismissListener);

        popupWindow.setAnimationStyle(panel.getAnimationStyle());
        popupWindow.setClippingEnabled(false);
        popupWindow.showAtLocation(anchorView, panel.getGravity(), panel.getOffsetX(), panel.getOffsetY());

        // The dim is applied only after showAtLocation, because the popup's window view and its
        // layout params exist only once it is shown.
        setWindowDimAmount(popupWindow, panel.getDimAmount());
        panel.onShow();
    }

    public boolean isPanelShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Clears the dim before dismissing; nothing happens when no popup is showing.
     */
    public void hidePanel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            setWindowDimAmount(popupWindow, 0f);
            popupWindow.dismiss();
        }
    }

    /**
     * Finds the view that was added to the window manager. On API 23 and later it sits one level
     * above the content without a background and two levels above it with one; earlier it is the
     * content itself or its parent.
     */
    private static void setWindowDimAmount(PopupWindow window, float dimAmount) {
        View parent;
        if (window.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                parent = (View) window.getContentView().getParent();
            } else {
                parent = window.getContentView();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                parent = (View) window.getContentView().getParent().getParent();
            } else {
                parent = (View) window.getContentView().getParent();
            }
        }

        WindowManager wm = (WindowManager) window.getContentView().getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // When the layout params are null, only a log is written and no dim is applied.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) parent.getLayoutParams();
        if (p != null) {
            // FLAG_DIM_BEHIND stays set even for 0f; a dimAmount of 0 simply produces no visible
            // dimming.
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = dimAmount;
            wm.updateViewLayout(parent, p);
        } else {
            DlnaLog.logDebug(TAG, " LayoutParams p is null ");
        }

    }
}
