/*
 * The open patient of a patient context, shared by every screen of that context: the patient, the
 * encounter and the source it was opened from, as the last load gave them. Closing the patient
 * marks it closing first, so screens still showing it close too.
 */
package com.brivitra.haiku.android.solberen;

import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public class SharedPatientHolder extends SharedObject implements PatientHolder, PatientLoadedListener {

    private Patient patient;
    private Encounter encounter;
    private OpenPatientSource originalOpenPatientSource = OpenPatientSource.Unspecified;
    private boolean closing;

    @Override
    public BoundContextType getBoundContextType() {
        return BoundContextType.PATIENT;
    }

    /**
     * Takes the loaded patient, encounter and source; a load opens the patient again.
     */
    public synchronized void onPatientLoaded(Patient patient, Encounter encounter, OpenPatientSource source) {
        this.patient = patient;
        this.encounter = encounter;
        this.originalOpenPatientSource = source != null ? source : OpenPatientSource.Unspecified;
        this.closing = false;
    }

    public synchronized void markPatientClosing() {
        closing = true;
    }

    public synchronized boolean shouldClosePatient() {
        return closing;
    }

    public synchronized boolean isPatientOpen() {
        return patient != null && !closing;
    }

    @Override
    public synchronized Patient getPatient() {
        return patient;
    }

    @Override
    public synchronized Encounter getEncounter() {
        return encounter;
    }

    @Override
    public synchronized OpenPatientSource getOriginalOpenPatientSource() {
        return originalOpenPatientSource;
    }
}
