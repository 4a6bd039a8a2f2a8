/*
 * The patient encounter open in a department, shared by that department's screens: the patient,
 * the encounter and the source it was opened from. A patient screen sets it when an encounter is
 * chosen and clears it (null patient and encounter) when the patient is closed.
 */
package com.brivitra.haiku.android.solberen;

import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public class SharedOpenEncounter extends SharedObject {

    private Patient patient;
    private Encounter encounter;
    private OpenPatientSource source = OpenPatientSource.Unspecified;

    @Override
    public BoundContextType getBoundContextType() {
        return BoundContextType.DEPARTMENT;
    }

    public synchronized void updateOpenEncounter(Patient patient, Encounter encounter, OpenPatientSource source, HaikuApplication application) {
        this.patient = patient;
        this.encounter = encounter;
        this.source = source != null ? source : OpenPatientSource.Unspecified;
    }

    public synchronized Patient getPatient() {
        return patient;
    }

    public synchronized Encounter getEncounter() {
        return encounter;
    }

    public synchronized OpenPatientSource getOpenPatientSource() {
        return source;
    }
}
