/*
 * Names the flowsheet settings and security of a user in a department for an encounter, and
 * whether the encounter may be converted for documenting (an editable load) or the load is an
 * offline sync.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;

public final class FlowsheetsSettingsAndSecurityIdentifier extends Identifier
{
    public final String depID;
    public final String empID;
    public final EncounterIdentifier encounterIdentifier;
    public final boolean shouldConvertEnc;

    public FlowsheetsSettingsAndSecurityIdentifier(String depID, String empID, String patientID, String dat, boolean shouldConvertEnc)
    {
        this(depID, empID, new EncounterIdentifier(patientID, dat), shouldConvertEnc);
    }

    private FlowsheetsSettingsAndSecurityIdentifier(String depID, String empID, EncounterIdentifier encounterIdentifier, boolean shouldConvertEnc)
    {
        super(depID, empID, encounterIdentifier, shouldConvertEnc);
        this.depID = depID;
        this.empID = empID;
        this.encounterIdentifier = encounterIdentifier;
        this.shouldConvertEnc = shouldConvertEnc;
    }

    @Override
    public String getURI()
    {
        return encounterIdentifier.getURI() + "/flowsheets/settings/dep/" + depID + "/emp/" + empID;
    }

    @Override
    public FlowsheetsSettingsAndSecurityIdentifier copy()
    {
        return new FlowsheetsSettingsAndSecurityIdentifier(depID, empID, encounterIdentifier.copy(), shouldConvertEnc);
    }
}
