// Stand-in for the host app's resource lookup by name.
package com.velreren.baselib.utils.app;

import android.content.Context;

import org.velreren.context.QyContext;

public class ResourcesTool {
    public static int getResourceIdForDrawable(String name) {
        Context ctx = QyContext.getAppContext();
        return ctx == null || name == null ? 0 : ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }
}
