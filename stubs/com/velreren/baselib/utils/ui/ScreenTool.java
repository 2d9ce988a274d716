// Stand-in for the host app's screen helpers: navigation bar from the window insets and system dimensions.
package com.velreren.baselib.utils.ui;

import android.app.Activity;
import android.view.WindowInsets;

public class ScreenTool {
    public static boolean isNavBarVisible(Activity activity) {
        WindowInsets in = activity.getWindow().getDecorView().getRootWindowInsets();
        return in != null && (in.getSystemWindowInsetBottom() > 0 || in.getSystemWindowInsetRight() > 0 || in.getSystemWindowInsetLeft() > 0);
    }

    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
