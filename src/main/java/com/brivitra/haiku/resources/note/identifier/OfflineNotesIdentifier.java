/*
 * Names the notes of a patient encounter kept on the device.
 */
package com.brivitra.haiku.resources.note.identifier;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class OfflineNotesIdentifier extends Identifier {
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;

    public OfflineNotesIdentifier(String patientID, String patientDAT) {
        // Only the patient ID and DAT are passed, so there is one such identifier per encounter.
        super(patientID, patientDAT);
        Encounter = new EncounterIdentifier(patientID, patientDAT);
    }

    @Override
    public String getURI() {
        // The suffix is fixed, so every identifier for the same encounter has the same URI.
        return Encounter.getURI() + "/notes/offline";
    }

    @Override
    public OfflineNotesIdentifier copy() {
        return new OfflineNotesIdentifier(Encounter.PatientIdentifier.PatientID, Encounter.EncounterDAT);
    }
}
