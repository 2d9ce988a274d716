// Stand-in for the host app's common URL parameters: the copyright flag the host sets (0 until set).
package org.velreren.context.utils;

public class UrlAppendCommonParamTool {
    public static int mPassCopyright = 0;
}
