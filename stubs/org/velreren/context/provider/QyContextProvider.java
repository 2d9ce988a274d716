// Stand-in for the host app's context-value provider ("common/qyid", "areamode").
package org.velreren.context.provider;

import android.content.Context;

import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;

public class QyContextProvider {
    public static Object obtain(Context context, String path) {
        if ("common/qyid".equals(path)) return QyContext.getQiyiId(context);
        if ("areamode".equals(path)) return ModeContext.getAreaMode();
        return null;
    }
}
