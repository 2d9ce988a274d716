/*
 * Runs submitted tasks one at a time, in submission order, on a single shared background thread
 * built by DlnaThreadFactory; null commands are silently ignored.
 */
package dlna.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DlnaExecutor {
    private static ThreadFactory threadFactory = new DlnaThreadFactory();
    private static ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);

    public static void execute(Runnable command) {
        if (command != null) {
            executor.execute(command);
        }
    }
}
