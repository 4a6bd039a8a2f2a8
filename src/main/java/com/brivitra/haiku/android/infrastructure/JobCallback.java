/*
 * Told by HaikuJobService when the job scheduled under an id (JobRegistry) starts.
 */
package com.brivitra.haiku.android.infrastructure;

public interface JobCallback {
    void onJobStarted(int jobId);
}
