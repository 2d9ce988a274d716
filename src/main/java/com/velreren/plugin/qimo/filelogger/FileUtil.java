/*
 * File helpers for the logger: recursive deletion that renames each entry before removing it, and
 * lookup of the app's cache directory, which is created if absent.
 */
package com.velreren.plugin.qimo.filelogger;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velreren.plugin.qimo.DebugLog;

import java.io.File;

public class FileUtil {
    private static final String TAG = "FileUtil";

    public static void deleteFile(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isFile()) {
            if (!deleteFileSafely(f)) {
                Log.w(TAG, "file delete fail:" + f.getAbsolutePath());
            }
        } else if (f.isDirectory()) {
            // Children are removed first, because a directory must be empty before it can be
            // deleted. A null listing counts as empty.
            File[] files = f.listFiles();
            if (files == null) {
                files = new File[0];
            }
            for (File subFile : files) {
                deleteFile(subFile);
            }

            if (!deleteFileSafely(f)) {
                Log.w(TAG, "file delete fail:" + f.getAbsolutePath());
            }
        }
    }

    private static boolean deleteFileSafely(File source) {
        // Rename before deleting it.
        File target = new File(source.getAbsolutePath() + System.currentTimeMillis());
        // The new name is the old path with the current millisecond clock appended.
        source.renameTo(target);
        // Success is judged only by the renamed file. If the rename fails, this returns false and
        // a warning is logged.
        return target.delete();
    }


    public static String getInternalDataCacheDir(Context mContext) {
        return ensureDirExist(buildFileHead(mContext));
    }

    private static String ensureDirExist(String dirPath) {
        DebugLog.i(TAG, dirPath);
        File parent = new File(dirPath);
        try {
            if (!parent.exists()) {
                boolean mkdirsFlag = parent.mkdirs();
                if (mkdirsFlag) {
                    DebugLog.v(TAG, "create parent success!");
                } else {
                    DebugLog.v(TAG, "create parent fail!");
                }
            } else {
                DebugLog.v(TAG, "mInnerPath is exist!");
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "ensureDirExist()>>>exception=", e.getMessage());
        }
        // The path is returned even when mkdirs fails, so callers cannot assume the folder exists.
        return parent.toString();
    }

    public static String buildFileHead(Context mContext) {
        File file = mContext.getCacheDir();
        String cacheHEAD = "/data/data/com.velreren.video/cache"; 
        // Falls back to a fixed path when the context reports no cache directory.
        if (file != null)
            cacheHEAD = file.getAbsolutePath();
        return cacheHEAD;
    }
    
    public static boolean isMarshmallow() {
        // Returns true on API level 23 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
