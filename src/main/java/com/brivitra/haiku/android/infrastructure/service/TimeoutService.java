/*
 * JobScheduler job that checks the session each time it runs. If the application reports
 * isSessionActiveOrError, it logs out; otherwise it schedules a fresh timeout job built by
 * HaikuApplication. The check therefore repeats until the logout branch is taken.
 */
package com.brivitra.haiku.android.infrastructure.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import com.brivitra.haiku.android.infrastructure.HaikuApplication;

@TargetApi(21)
public class TimeoutService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        HaikuApplication app = (HaikuApplication)getApplicationContext();

        if(app.isSessionActiveOrError()) {
            app.logout();
        } else {
            // Otherwise schedule the timeout job again
            JobScheduler scheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(app.buildTimeoutJob());
        }

        jobFinished(params, false);
        // Returning false marks the work as done, so repetition depends on the explicit schedule
        // call above and not on a retry.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
