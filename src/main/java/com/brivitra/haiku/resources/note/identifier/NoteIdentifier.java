/*
 * Names one note of a patient encounter: its ID and DAT once the server has filed it, or, for a
 * new note not filed yet, the unique key its settings gave it.
 */
package com.brivitra.haiku.resources.note.identifier;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class NoteIdentifier extends Identifier {
    public final String HnoID;
    public final String HnoDAT;
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;
    public final String UniqueKey;

    public NoteIdentifier(String hnoID, String hnoDAT, String patientID, String patientDAT, String uniqueKey) {
        super(hnoID, hnoDAT, patientID, patientDAT, uniqueKey);
        HnoID = hnoID;
        HnoDAT = hnoDAT;
        Encounter = new EncounterIdentifier(patientID, patientDAT);
        UniqueKey = uniqueKey;
    }

    @Override
    public String getURI() {
        return Encounter.getURI() + "/notes/" + (HnoID != null ? HnoID + "/" + HnoDAT : "new/" + UniqueKey);
    }

    @Override
    public NoteIdentifier copy() {
        return new NoteIdentifier(HnoID, HnoDAT, Encounter.PatientIdentifier.PatientID, Encounter.EncounterDAT, UniqueKey);
    }
}
