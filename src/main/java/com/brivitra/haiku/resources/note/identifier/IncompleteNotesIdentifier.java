/*
 * Names a patient encounter's incomplete notes seen from a department, with the request's flags
 * (shared notes, a fresh reload, notes awaiting cosign).
 */
package com.brivitra.haiku.resources.note.identifier;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class IncompleteNotesIdentifier extends Identifier {
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;
    public final String DepartmentID;
    public final boolean IncludeShared;
    public final boolean Reload;
    public final boolean IncludeCosign;

    public IncompleteNotesIdentifier(String patientID, String patientDAT, String departmentID, boolean includeShared, boolean reload, boolean includeCosign) {
        super(patientID, patientDAT, departmentID, includeShared, reload, includeCosign);
        // The encounter is built from the patient ID and DAT. The annotation above marks this
        // field as the identifier's encounter index.
        Encounter = new EncounterIdentifier(patientID, patientDAT);
        DepartmentID = departmentID;
        IncludeShared = includeShared;
        Reload = reload;
        IncludeCosign = includeCosign;
    }

    @Override
    public String getURI() {
        // Every flag is part of the URI as "true" or "false". For example, department D1 with
        // shared, no reload and cosign gives the encounter URI plus
        // "/notes/incomplete/D1/true/false/true", so each flag combination has its own URI.
        return Encounter.getURI() + "/notes/incomplete/" + DepartmentID + "/" + IncludeShared + "/" + Reload + "/" + IncludeCosign;
    }

    @Override
    public IncompleteNotesIdentifier copy() {
        // The copy is rebuilt from the fields, so it gets a new EncounterIdentifier.
        return new IncompleteNotesIdentifier(Encounter.PatientIdentifier.PatientID, Encounter.EncounterDAT, DepartmentID, IncludeShared, Reload, IncludeCosign);
    }
}
