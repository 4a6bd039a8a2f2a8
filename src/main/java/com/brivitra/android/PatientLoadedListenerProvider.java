/*
 * A screen that hands out the listener told when its patient has been loaded.
 */
package com.brivitra.android;

import com.brivitra.haiku.android.solberen.PatientLoadedListener;

public interface PatientLoadedListenerProvider {
    PatientLoadedListener getPatientLoadedListener();
}
