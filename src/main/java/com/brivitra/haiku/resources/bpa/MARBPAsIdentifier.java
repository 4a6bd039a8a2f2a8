/*
 * Names the advisories of a MAR action (BPAAction) for a patient's encounter and the orders and
 * administration values it is taken with (MARBPAParamsIdentifier).
 */
package com.brivitra.haiku.resources.bpa;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class MARBPAsIdentifier extends Identifier
{
    public final BPAAction Action;
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;
    /**
     * getURI calls Params.getURI(), so Params must not be null once a URI is needed.
     */
    public final MARBPAParamsIdentifier Params;

    public MARBPAsIdentifier(BPAAction action, String patientId, String encounterDat, MARBPAParamsIdentifier params)
    {
        super(action, patientId, encounterDat, params);
        Action = action;
        Encounter = new EncounterIdentifier(patientId, encounterDat);
        Params = params;
    }

    @Override
    public String getURI()
    {
        // Example: for MedicationAdministration with orders 12 and 34 this gives the encounter's
        // URI, then /bpa/mar/MedicationAdministration/orders/12,34; only order IDs appear, none of
        // the administration values.
        return Encounter.getURI() + "/bpa/mar/" + Action + "/" + Params.getURI();
    }

    @Override
    public MARBPAsIdentifier copy()
    {
        // Rebuilds the encounter from its patient ID and DAT, and passes the same Params object.
        return new MARBPAsIdentifier(Action, Encounter.PatientIdentifier.PatientID, Encounter.EncounterDAT, Params);
    }
}
