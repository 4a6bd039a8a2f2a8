/*
 * Names a small flowsheet of the given rows at one instant of a patient contact, loaded for a
 * user in a department. LoadMiniFsWorkerFragment passes the department, user, contact and patient
 * in that order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MiniFsIdentifier extends Identifier
{
    public final Date instant;
    public final String depId;
    public final String userId;
    public final EncounterIdentifier encounterIdentifier;
    public final List<String> floIDs;

    public MiniFsIdentifier(Date instant, String depId, String userId, String dat, String patientId, List<String> floIDs)
    {
        this(instant, depId, userId, new EncounterIdentifier(patientId, dat), floIDs);
    }

    private MiniFsIdentifier(Date instant, String depId, String userId, EncounterIdentifier encounterIdentifier, List<String> floIDs)
    {
        super(instant, depId, userId, encounterIdentifier, floIDs == null ? null : floIDs.toArray());
        this.instant = instant;
        this.depId = depId;
        this.userId = userId;
        this.encounterIdentifier = encounterIdentifier;
        this.floIDs = floIDs;
    }

    @Override
    public String getURI()
    {
        return encounterIdentifier.getURI() + "/flowsheets/minifs/" + (instant == null ? "" : instant.getTime());
    }

    @Override
    public MiniFsIdentifier copy()
    {
        return new MiniFsIdentifier(instant == null ? null : new Date(instant.getTime()), depId, userId, encounterIdentifier.copy(),
                floIDs == null ? null : new ArrayList<>(floIDs));
    }
}
