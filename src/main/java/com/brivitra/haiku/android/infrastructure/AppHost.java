/*
 * What the application asks of the activity it is showing: open the patient a link names, and
 * recolor the status bar when the app goes offline or back online.
 */
package com.brivitra.haiku.android.infrastructure;

public interface AppHost {
    void openPatient(String PID, String DAT);

    void updateStatusBar();
}
