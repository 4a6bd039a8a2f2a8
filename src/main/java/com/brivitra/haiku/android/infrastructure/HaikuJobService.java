/*
 * Receives JobScheduler callbacks and forwards a job's start to the callback that JobRegistry
 * holds weakly under that job id. The registry entry is removed on start and on stop, so each
 * registration fires at most once.
 */
package com.brivitra.haiku.android.infrastructure;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.lang.ref.WeakReference;

public final class HaikuJobService extends JobService {
    @Override
    public boolean onStartJob(android.app.job.JobParameters jobParameters) {
        // Notify the callback registered for this job, if it is still alive
        if (jobParameters != null) {
            int jobId = jobParameters.getJobId();

            // The registry holds weak references, so the callback may already have been collected.
            WeakReference<JobCallback> callback = JobRegistry.getJobs().get(jobId);
            if (callback != null) {
                JobCallback actualCallback = callback.get();
                if (actualCallback != null) {
                    actualCallback.onJobStarted(jobId);
                }
            }

            // The job has been handled, so drop its registry entry
            JobRegistry.getJobs().remove(jobId);
        }

        // Returning false tells JobScheduler the work is finished and no wakelock is kept.
        return false; // No work continues in the background.
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters jobParameters) {
        if (jobParameters != null) {
            // Keep the registry free of stopped jobs
            int jobId = jobParameters.getJobId();
            JobRegistry.getJobs().remove(jobId);
        }

        // Returning false asks the system not to reschedule the stopped job.
        return false;
    }
}
