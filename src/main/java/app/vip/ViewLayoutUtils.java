/*
 * Shifts views to make room for screen insets. applyTopOffset adds a top margin and top padding.
 * adjustNavigationBarUI adds the navigation bar height to a panel's bottom margin, but only when
 * the bar is visible. Both methods skip the same old-platform cases. Both add to the current
 * values rather than set them, so each repeated call moves the view again.
 */
package app.vip;

import cast.util.DlnaLog;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velreren.baselib.utils.ui.ScreenTool;

public class ViewLayoutUtils {
    public static final String logTag = "d";

    /**
     * Adds topOffset to the top margin and paddingOffset to the top padding. For example, a top
     * margin of 20 with topOffset 10 becomes 30, and a top padding of 4 with paddingOffset 5
     * becomes 9.
     */
    public static void applyTopOffset(View view, int topOffset, int paddingOffset) {
        // Does nothing below API 16, or below API 19 when the view's context class is named
        // PlayerActivity.
        if (view == null || Build.VERSION.SDK_INT < 16 || (Build.VERSION.SDK_INT < 19 && view.getContext().getClass().getSimpleName().equals("PlayerActivity"))) {
            return;
        }
        // When both offsets are zero, the layout is left alone, so no layout pass is requested.
        if (topOffset != 0 || paddingOffset != 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Only margin-capable params get the margin shift; the padding shift below still runs
            // for any params type.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams ls = (ViewGroup.MarginLayoutParams) layoutParams;
                ls.topMargin += topOffset;
                view.setLayoutParams(ls);
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + paddingOffset, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static void adjustNavigationBarUI(View playerRightPanel, @NonNull Activity activity) {
        if (playerRightPanel == null || Build.VERSION.SDK_INT < 16 || (Build.VERSION.SDK_INT < 19 && playerRightPanel.getContext().getClass().getSimpleName().equals("PlayerActivity"))) {
            DlnaLog.logWarning(logTag, " adjustNavigationBarUI # ignore!");
            return;
        }
        // 适配导航栏
        int bottomMarginOffsetPx = ScreenTool.isNavBarVisible(activity) ? ScreenTool.getNavigationBarHeight(activity) : 0;
        DlnaLog.logDebug(logTag, " adjustNavigationBarUI # bottomMarginOffsetPx:", bottomMarginOffsetPx);
        // With no visible navigation bar the offset is 0 and the margin stays as it is.
        if (bottomMarginOffsetPx == 0) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = playerRightPanel.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams ls = (ViewGroup.MarginLayoutParams) layoutParams;
            ls.bottomMargin += bottomMarginOffsetPx;
            playerRightPanel.setLayoutParams(ls);
        }
    }
}
