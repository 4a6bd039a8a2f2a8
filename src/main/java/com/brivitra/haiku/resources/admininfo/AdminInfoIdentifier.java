/*
 * Names a patient encounter's visit admin info (AdminInfoEntity): the patient and the encounter's
 * DAT.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class AdminInfoIdentifier extends Identifier
{
    /**
     * Public and final, and marked as the encounter index, so the identifier's encounter is fixed
     * once it is constructed.
     */
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;

    public AdminInfoIdentifier(String patientId, String encounterDat)
    {
        this(new EncounterIdentifier(patientId, encounterDat));
    }

    private AdminInfoIdentifier(EncounterIdentifier encounter)
    {
        super(encounter);
        Encounter = encounter;
    }

    /**
     * Extends the encounter's URI: whatever Encounter.getURI() returns gets "/activity/admininfo"
     * added to its end.
     */
    @Override
    public String getURI()
    {
        return Encounter.getURI() + "/activity/admininfo";
    }

    @Override
    public AdminInfoIdentifier copy()
    {
        // The copy is built around Encounter.copy() rather than the same EncounterIdentifier
        // instance.
        return new AdminInfoIdentifier(Encounter.copy());
    }
}
