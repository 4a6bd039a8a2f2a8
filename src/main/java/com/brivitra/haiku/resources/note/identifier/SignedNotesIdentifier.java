/*
 * Names one page of a patient encounter's signed notes seen from a department: Count notes
 * starting after the first Offset.
 */
package com.brivitra.haiku.resources.note.identifier;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class SignedNotesIdentifier extends Identifier {
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;
    public final String DepartmentID;
    public final int Offset;
    public final int Count;

    /**
     * Offset and count are stored without any range check, so negative or zero values pass through
     * into the URI.
     */
    public SignedNotesIdentifier(String patientID, String patientDAT, String departmentID, int offset, int count) {
        super(patientID, patientDAT, departmentID, offset, count);
        Encounter = new EncounterIdentifier(patientID, patientDAT);
        DepartmentID = departmentID;
        Offset = offset;
        Count = count;
    }

    @Override
    public String getURI() {
        // For example, department D1, offset 20 and count 10 give the encounter URI plus
        // "/notes/signed/D1/20/10", so each page has its own URI.
        return Encounter.getURI() + "/notes/signed/" + DepartmentID + "/" + Offset + "/" + Count;
    }

    @Override
    public SignedNotesIdentifier copy() {
        // The copy is rebuilt from the fields, with a new EncounterIdentifier.
        return new SignedNotesIdentifier(Encounter.PatientIdentifier.PatientID, Encounter.EncounterDAT, DepartmentID, Offset, Count);
    }
}
