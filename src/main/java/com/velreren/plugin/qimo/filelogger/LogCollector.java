package com.velreren.plugin.qimo.filelogger;

import android.content.Context;

/**
 * Debug log capture of the push screen, over FileLogger: init, start, stop, quit, upload, and the
 * lines DebugLog hands over while capture is enabled.
 */
public final class LogCollector {
    private static final String LOGGER_TAG = "FileLogger";
    private static volatile boolean sEnabled = false;

    private LogCollector() {
    }

    public static void init(Context context, String folderPath) {
        FileLogger.getInstance(context, folderPath);
    }

    public static void setEnable(boolean enable) {
        sEnabled = enable;
    }

    public static void start(IUpdateDebugStateCallback callback) {
        FileLogger logger = FileLogger.getInstance();
        if (logger != null) {
            logger.start(callback);
        }
    }

    public static void stop(IUpdateDebugStateCallback callback) {
        FileLogger logger = FileLogger.getInstance();
        if (logger != null) {
            logger.stop(callback);
        }
    }

    public static void quit(IUpdateDebugStateCallback callback) {
        FileLogger logger = FileLogger.getInstance();
        if (logger != null) {
            logger.quit(callback);
        }
    }

    public static boolean checkLogDebugIsOpen() {
        FileLogger logger = FileLogger.getInstance();
        return logger != null && logger.checkLogDebugIsOpen();
    }

    public static void uploadLogFile(ISendFeedbackCallback callback) {
        FileLogger logger = FileLogger.getInstance();
        if (logger != null) {
            logger.uploadFile(callback);
        } else if (callback != null) {
            callback.failed();
        }
    }

    /**
     * The logger's own lines stay out of its file, so a failing write cannot feed itself.
     */
    public static void write(char type, String tag, String msg) {
        FileLogger logger = FileLogger.getInstance();
        if (sEnabled && logger != null && !LOGGER_TAG.equals(tag)) {
            logger.write(type, tag, msg, null);
        }
    }
}
