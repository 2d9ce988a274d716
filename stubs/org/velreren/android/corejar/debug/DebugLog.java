// Stand-in for the host app's debug switch: true when the running app is a debuggable build.
package org.velreren.android.corejar.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.velreren.context.QyContext;

public class DebugLog {
    public static boolean isDebug() {
        Context ctx = QyContext.getAppContext();
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
