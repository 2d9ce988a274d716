// Stand-in for the host's job queue: runs jobs and Runnables on real background executors, honouring delays.
package org.velreren.basecore.jobquequ;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class JobManagerUtils {
    static final Map<Integer, AsyncJob<?, ?>> JOBS = new ConcurrentHashMap<>();
    private static final Map<String, ScheduledExecutorService> SERIAL = new ConcurrentHashMap<>();
    private static final AtomicInteger THREADS = new AtomicInteger();
    private static final ThreadFactory FACTORY = r -> {
        Thread t = new Thread(r, "job-" + THREADS.incrementAndGet());
        t.setDaemon(true);
        return t;
    };
    private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(4, FACTORY);

    private static final class RunnableJob extends AsyncJob<Object, Object> {
        private final Runnable runnable;

        RunnableJob(Runnable runnable, int priority) {
            super(priority);
            this.runnable = runnable;
        }

        @Override
        public Object onRun(Object... params) {
            runnable.run();
            return null;
        }
    }

    private static ScheduledExecutorService executor(String group) {
        return TextUtils.isEmpty(group) ? POOL
                : SERIAL.computeIfAbsent(group, g -> Executors.newSingleThreadScheduledExecutor(FACTORY));
    }

    private static AsyncJob<?, ?> submit(AsyncJob<?, ?> job, long delayMs, String group) {
        JOBS.put(job.getJobId(), job);
        job.status = delayMs > 0 ? JobStatus.WAITING_NOT_READY : JobStatus.WAITING_READY;
        job.future = executor(group).schedule(() -> {
            if (job.status == JobStatus.WAITING_NOT_READY) job.status = JobStatus.WAITING_READY;
            job.runJob();
        }, Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
        return job;
    }

    public static void addJobInBackground(AsyncJob<?, ?> job) {
        submit(job, 0L, null);
    }

    public static JobStatus getJobStatus(int jobId) {
        AsyncJob<?, ?> job = JOBS.get(jobId);
        return job == null ? JobStatus.FINISHED : job.status;
    }

    public static AsyncJob post(Runnable runnable, int priority, long delayMs, String group, String tag) {
        return submit(new RunnableJob(runnable, priority), delayMs, group);
    }

    public static void postDelay(Runnable runnable, long delayMs, String tag) {
        submit(new RunnableJob(runnable, 0), delayMs, null);
    }

    public static void postRunnable(Runnable runnable, String tag) {
        submit(new RunnableJob(runnable, 0), 0L, null);
    }

    public static void postSerial(Runnable runnable, String group) {
        submit(new RunnableJob(runnable, 0), 0L, TextUtils.isEmpty(group) ? "serial" : group);
    }
}
