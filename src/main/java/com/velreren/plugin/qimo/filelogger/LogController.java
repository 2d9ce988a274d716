/*
 * Singleton that forwards UPnP library debug output from Debug into DlnaLog. startSdkDebug
 * installs the single listener instance and stopSdkDebug removes it by passing null. The listener
 * maps numeric levels 2 to 6 onto verbose, debug, info, warning and error, sends OUTPUT_LEVEL to
 * logErrorMessage and drops any other level.
 */
package com.velreren.plugin.qimo.filelogger;

import cast.util.DlnaLog;

import org.cybergarage.util.Debug;
import org.cybergarage.util.DebugLogListener;

public class LogController {
    //默认日志等级， 1000比所有等级都高
    private static final int OUTPUT_LEVEL = 1000;
    private static final String TAG = "LogController";

    private static LogController mLogController = null;
    private MyDebugLogListener mDebugLogListener = null;

    private LogController() {
        if (mDebugLogListener == null) {
            mDebugLogListener = new MyDebugLogListener();
        }
    }

    /**
     * 获得日志控制对象
     */
    public static final synchronized LogController getInstance() {
        // A static synchronized method already holds the LogController.class lock, so only one
        // instance is ever created.
        if (mLogController == null) {
            synchronized (LogController.class) {
                mLogController = new LogController();
            }
        }
        return mLogController;
    }

    public void startSdkDebug() {
        Debug.setmDebugLogListener(mDebugLogListener);
    }

    public void stopSdkDebug() {
        Debug.setmDebugLogListener(null);
    }

    /**
     * Inner non-static class; the tag and function name are joined without a separator to form the
     * log tag.
     */
    public class MyDebugLogListener implements DebugLogListener {

        @Override
        public void print(int level, String tag, String func, String... args) {
            switch (level) {
                case OUTPUT_LEVEL:
                    DlnaLog.logErrorMessage(tag + func, args);
                    break;

                case 2:
                    DlnaLog.logVerbose(tag + func, args);
                    break;

                case 3:
                    DlnaLog.logDebug(tag + func, args);
                    break;

                case 4:
                    DlnaLog.logInfo(tag + func, args);
                    break;

                case 5:
                    DlnaLog.logWarning(tag + func, args);
                    break;

                case 6:
                    DlnaLog.logError(tag + func, args);
                    break;

                // Levels 0, 1 and any value other than those listed produce no output.
                default:
                    break;
            }
        }
    }

}
