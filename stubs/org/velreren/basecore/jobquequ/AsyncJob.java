// Stand-in for the host's job-queue job: one unit of work run on JobManagerUtils' background executor.
package org.velreren.basecore.jobquequ;

import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncJob<Params, Result> {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int jobId = IDS.incrementAndGet();
    private final int priority;
    volatile JobStatus status = JobStatus.WAITING_NOT_READY;
    volatile Future<?> future;

    protected AsyncJob(int priority) {
        this.priority = priority;
    }

    public int getJobId() {
        return jobId;
    }

    public int getPriority() {
        return priority;
    }

    public JobStatus getStatus() {
        return status;
    }

    public boolean isCancelled() {
        return status == JobStatus.CANCELLED;
    }

    @SuppressWarnings("unchecked")
    public abstract Result onRun(Params... params) throws Throwable;

    public void cancel() {
        status = JobStatus.CANCELLED;
        Future<?> f = future;
        if (f != null) f.cancel(false);
        JobManagerUtils.JOBS.remove(jobId);
    }

    @SuppressWarnings("unchecked")
    void runJob() {
        if (status == JobStatus.CANCELLED) return;
        status = JobStatus.RUNNING;
        try {
            onRun();
        } catch (Throwable t) {
            Log.w("AsyncJob", "job " + jobId + " failed", t);
        } finally {
            if (status == JobStatus.RUNNING) status = JobStatus.FINISHED;
            JobManagerUtils.JOBS.remove(jobId);
        }
    }
}
