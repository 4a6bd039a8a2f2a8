package com.brivitra.haiku.android.solberen;

import androidx.annotation.Nullable;

import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

/**
 * The current patient and optional encounter.
 */
public interface PatientContext
{
    /**
     * Gets the currently selected patient.
     */
    @Nullable Patient getPatient();

    /**
     * Gets the currently selected encounter.
     */
    @Nullable Encounter getEncounter();

    /**
     * Gets the patient source which was used in the most recent Open Patient context load, if any.
     */
    @Nullable
    OpenPatientSource getOriginalOpenPatientSource();
}
