package com.brivitra.haiku.android.solberen;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

/**
 * Callback for getting notified of a newly loaded patient context.
 */
public interface PatientLoadedListener
{
    /**
     * Called when a new patient context has been loaded.
     *
     * @param patient Newly loaded patient
     * @param encounter Newly loaded encounter, or null
     * @param source Source of the loaded patient
     */
    void onPatientLoaded(@NonNull Patient patient, @Nullable Encounter encounter, OpenPatientSource source);
}
