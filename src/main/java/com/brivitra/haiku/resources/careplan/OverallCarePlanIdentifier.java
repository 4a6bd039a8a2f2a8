/*
 * Names a patient encounter's care plans (OverallCarePlanEntity): the patient and the encounter's
 * DAT.
 */
package com.brivitra.haiku.resources.careplan;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class OverallCarePlanIdentifier extends Identifier
{
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;

    public OverallCarePlanIdentifier(String patientId, String encounterDat)
    {
        this(new EncounterIdentifier(patientId, encounterDat));
    }

    /**
     * Shared by the public constructor and by copy(), which passes Encounter.copy() rather than
     * the same encounter object.
     */
    private OverallCarePlanIdentifier(EncounterIdentifier encounter)
    {
        super(encounter);
        Encounter = encounter;
    }

    @Override
    public String getURI()
    {
        // The URI is the encounter's URI followed by /activity/careplan and has no other part, so
        // there is one such identifier per encounter.
        return Encounter.getURI() + "/activity/careplan";
    }

    @Override
    public OverallCarePlanIdentifier copy()
    {
        return new OverallCarePlanIdentifier(Encounter.copy());
    }
}
