/*
 * Names the resources of one patient; its URI is the root of the patient's resources in offline
 * storage.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext;

import com.brivitra.switchboard.Identifier;

public final class PatientIdentifier extends Identifier {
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
