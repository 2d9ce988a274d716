// Stand-in for the host app's storage helper: app-internal directories.
package org.velreren.basecore.storage;

import android.content.Context;

import java.io.File;

public class StorageCheckor {
    public static File getInternalStorageFilesDir(Context context, String sub) {
        File dir = sub == null || sub.isEmpty() ? context.getFilesDir() : new File(context.getFilesDir(), sub);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static String getInternalDataFilesDir(Context context, String sub) {
        return getInternalStorageFilesDir(context, sub).getAbsolutePath();
    }
}
