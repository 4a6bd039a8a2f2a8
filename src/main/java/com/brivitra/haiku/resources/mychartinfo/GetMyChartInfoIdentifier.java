/*
 * Names the patient portal information of one patient encounter.
 */
package com.brivitra.haiku.resources.mychartinfo;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;

/**
 * Every field is final, and copy() gives a new identifier built from the same two values.
 */
public final class GetMyChartInfoIdentifier extends Identifier {
    public final EncounterIdentifier Encounter;

    public GetMyChartInfoIdentifier(String patientID, String encounterDAT) {
        // Identifier and the EncounterIdentifier both receive the same patient id and encounter
        // DAT.
        super(patientID, encounterDAT);
        Encounter = new EncounterIdentifier(patientID, encounterDAT);
    }

    @Override
    public String getURI() {
        // The URI is the encounter's URI with "/mychartinfo" added, so it varies only with patient
        // id and DAT.
        return Encounter.getURI() + "/mychartinfo";
    }

    @Override
    public GetMyChartInfoIdentifier copy() {
        // The copy is built from the values kept in Encounter, so patient id and DAT match this
        // one.
        return new GetMyChartInfoIdentifier(Encounter.PatientIdentifier.PatientID, Encounter.EncounterDAT);
    }
}
