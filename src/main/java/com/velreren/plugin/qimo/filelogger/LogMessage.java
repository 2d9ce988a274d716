package com.velreren.plugin.qimo.filelogger;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One log line queued for the log file, stamped with its creation time.
 */
class LogMessage {
    private final long time = System.currentTimeMillis();
    private final char type;
    private final String tag;
    private final String threadName;
    private final int pid;
    private final int tid;
    private final String msg;
    private final Throwable tr;

    LogMessage(char type, String tag, String threadName, int pid, int tid, String msg, Throwable tr) {
        this.type = type;
        this.tag = tag;
        this.threadName = threadName;
        this.pid = pid;
        this.tid = tid;
        this.msg = msg;
        this.tr = tr;
    }

    /**
     * "MM-dd HH:mm:ss.SSS pid-tid/thread T/tag: message", the stack trace when there is one, and a
     * line break.
     */
    String getMessage() {
        StringBuilder line = new StringBuilder()
                .append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                .append(' ').append(pid).append('-').append(tid).append('/').append(threadName)
                .append(' ').append(type).append('/').append(tag).append(": ").append(msg).append('\n');
        if (tr != null) {
            line.append(Log.getStackTraceString(tr)).append('\n');
        }
        return line.toString();
    }
}
