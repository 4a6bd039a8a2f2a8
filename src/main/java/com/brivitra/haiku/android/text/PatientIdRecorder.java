/*
 * Records the ID of a patient the user opened, among the patients opened on this device
 * (RecentPatients).
 */
package com.brivitra.haiku.android.text;

import android.content.Context;

public final class PatientIdRecorder {
    private PatientIdRecorder() {
    }

    public static void recordPatientId(Context context, String patientId) {
        RecentPatients.add(context, patientId);
    }
}
