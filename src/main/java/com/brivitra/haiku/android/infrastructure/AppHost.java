/*
 * What the application asks of the activity it is showing: open the patient a link names, recolor
 * the status bar when the app goes offline or back online, and the server environment it works
 * with.
 */
package com.brivitra.haiku.android.infrastructure;

import app.config.Environment;

public interface AppHost {
    void openPatient(String PID, String DAT);

    void updateStatusBar();

    Environment getCurrentEnvironment();
}
