/*
 * Names the resources of one encounter (visit) of a patient; its URI sits under the patient's.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext;

import com.brivitra.switchboard.Identifier;

public final class EncounterIdentifier extends Identifier {
    public final PatientIdentifier PatientIdentifier;
    public final String EncounterDAT;

    public EncounterIdentifier(String patientID, String encounterDAT) {
        super(patientID, encounterDAT);
        PatientIdentifier = new PatientIdentifier(patientID);
        EncounterDAT = encounterDAT;
    }

    @Override
    public String getURI() {
        return PatientIdentifier.getURI() + "/visit/" + EncounterDAT;
    }

    @Override
    public EncounterIdentifier copy() {
        return new EncounterIdentifier(PatientIdentifier.PatientID, EncounterDAT);
    }
}
