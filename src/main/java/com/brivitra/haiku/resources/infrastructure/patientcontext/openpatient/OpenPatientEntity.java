/*
 * The open-patient context the server gives for an OpenPatientIdentifier: the patient and the
 * encounter that were opened.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient;

import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.switchboard.Entity;

public final class OpenPatientEntity extends Entity {
    public Patient Patient;
    public Encounter Encounter;
}
