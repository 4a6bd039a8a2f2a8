/*
 * Names one patient's resources by the patient ID.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext;

import com.brivitra.switchboard.Identifier;

public class PatientIdentifier extends Identifier {
    public final String PatientID;

    public PatientIdentifier(String patientID) {
        super(patientID);
        PatientID = patientID;
    }

    @Override
    public String getURI() {
        return "patient/" + PatientID;
    }

    @Override
    public PatientIdentifier copy() {
        return new PatientIdentifier(PatientID);
    }
}
