/*
 * Tells a TimeoutListener when a number of seconds has passed, through the JobScheduler: the
 * notification id is the job's id, HaikuJobService runs it and hands it to the listener that
 * JobRegistry holds (weakly) under that id. Scheduling an id again replaces its earlier timeout,
 * and cancel drops it before it fires.
 */
package com.brivitra.haiku.android.infrastructure;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.lang.ref.WeakReference;

public final class TimeoutNotifier {
    public static final Companion Companion = new Companion();

    private TimeoutNotifier() {
    }

    public static final class Companion {
        private Companion() {
        }

        public void schedule(Context context, int notificationId, int seconds, TimeoutListener listener) {
            JobRegistry.getJobs().put(notificationId, new WeakReference<JobCallback>(listener));
            long delayMillis = Math.max(0, seconds) * 1000L;
            JobInfo job = new JobInfo.Builder(notificationId, new ComponentName(context, HaikuJobService.class))
                    .setMinimumLatency(delayMillis)
                    .setOverrideDeadline(delayMillis)
                    .build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        }

        public void cancel(Context context, int notificationId) {
            JobRegistry.getJobs().remove(notificationId);
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(notificationId);
        }
    }
}
