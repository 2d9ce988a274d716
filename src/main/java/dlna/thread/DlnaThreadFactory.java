/*
 * Creates threads for DlnaExecutor, naming each with a counter that starts at 1 and giving it
 * priority 10, the highest Java thread priority.
 */
package dlna.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class DlnaThreadFactory implements ThreadFactory {
    private AtomicInteger threadCount = new AtomicInteger(1);

    DlnaThreadFactory() {
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "DlnaThreadPool # " + this.threadCount.getAndIncrement());
        thread.setPriority(10);
        return thread;
    }
}
