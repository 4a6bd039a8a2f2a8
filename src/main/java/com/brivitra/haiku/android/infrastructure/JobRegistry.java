/*
 * The callbacks of the jobs the app has scheduled with the JobScheduler, by job id, held weakly
 * so a screen that is gone is not kept alive by its pending job.
 */
package com.brivitra.haiku.android.infrastructure;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JobRegistry {
    private static final Map<Integer, WeakReference<JobCallback>> JOBS = new ConcurrentHashMap<>();

    private JobRegistry() {
    }

    public static Map<Integer, WeakReference<JobCallback>> getJobs() {
        return JOBS;
    }
}
