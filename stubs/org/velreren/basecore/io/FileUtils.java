// Stand-in for the host app's file helpers.
package org.velreren.basecore.io;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }
}
