/*
 * Names the advisories of a flowsheet action (BPAAction) for a patient's encounter.
 */
package com.brivitra.haiku.resources.bpa;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

/**
 * Built only from an action, a patient ID and an encounter DAT; the same three values go to the
 * base class, and copy() rebuilds the identifier from them.
 */
public final class FlowsheetBPAsIdentifier extends Identifier
{
    public final BPAAction Action;
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;

    public FlowsheetBPAsIdentifier(BPAAction action, String patientId, String encounterDat)
    {
        super(action, patientId, encounterDat);
        Action = action;
        Encounter = new EncounterIdentifier(patientId, encounterDat);
    }

    @Override
    public String getURI()
    {
        // Example: for FileDocFlowsheets the URI is the encounter's URI followed by
        // /bpa/flowsheets/FileDocFlowsheets, because an enum concatenates as its name.
        return Encounter.getURI() + "/bpa/flowsheets/" + Action;
    }

    @Override
    public FlowsheetBPAsIdentifier copy()
    {
        return new FlowsheetBPAsIdentifier(Action, Encounter.PatientIdentifier.PatientID, Encounter.EncounterDAT);
    }
}
