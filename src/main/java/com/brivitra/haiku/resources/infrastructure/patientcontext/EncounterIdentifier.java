/*
 * Names one encounter's resources by its patient and the encounter DAT; resources of the encounter
 * build their URIs under getURI.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext;

import com.brivitra.switchboard.Identifier;

public class EncounterIdentifier extends Identifier {
    public final PatientIdentifier PatientIdentifier;
    public final String EncounterDAT;

    public EncounterIdentifier(String patientID, String encounterDAT) {
        super(patientID, encounterDAT);
        PatientIdentifier = new PatientIdentifier(patientID);
        EncounterDAT = encounterDAT;
    }

    @Override
    public String getURI() {
        return PatientIdentifier.getURI() + "/encounter/" + EncounterDAT;
    }

    @Override
    public EncounterIdentifier copy() {
        return new EncounterIdentifier(PatientIdentifier.PatientID, EncounterDAT);
    }
}
