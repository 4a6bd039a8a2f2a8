/*
 * An activity that shows an open patient: the holder of that patient, and finishing the activity
 * when the patient goes away.
 */
package com.brivitra.android;

import com.brivitra.haiku.android.solberen.PatientHolder;

public interface PatientHost {
    PatientHolder getPatientHolder();

    void finishActivity();
}
