/*
 * Runnable that prefixes a message with the current time from DlnaUtils.DATE_FORMAT and appends it
 * to the log file through DlnaUtils as one line.
 */
package cast.util;

import android.text.TextUtils;

import java.util.Date;

import org.velreren.context.QyContext;

final class LogWriteTask
        implements Runnable {

    final String message;

    LogWriteTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        final String format = DlnaUtils.DATE_FORMAT.format(new Date());
        final StringBuilder builder = new StringBuilder();
        // An empty or null message yields an empty string, which is still passed to
        // appendToDlnaLogFile.
        if (!(TextUtils.isEmpty(message))) {
            builder.append(format)
                    .append("--")
                    .append(message)
                    .append("\n");
        }
        DlnaUtils.appendToDlnaLogFile(QyContext.getAppContext(), builder.toString());
    }

}
