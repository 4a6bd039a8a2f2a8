/*
 * Loads the advisories of a workflow step: a flowsheet action for an encounter
 * (FlowsheetBPAsIdentifier) or a MAR action with its orders' administration values
 * (MARBPAsIdentifier).
 */
package com.brivitra.haiku.resources.bpa.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.bpa.BPAAction;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.haiku.resources.bpa.FlowsheetBPAsIdentifier;
import com.brivitra.haiku.resources.bpa.MARBPAParamsIdentifier;
import com.brivitra.haiku.resources.bpa.MARBPAsIdentifier;
import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;

/**
 * The two identifier types listed here are the only ones get() handles.
 */
@IdentifierType({FlowsheetBPAsIdentifier.class, MARBPAsIdentifier.class})
public class BpaLoadCommand extends HaikuCommand<Identifier, BpasEntity>
{
    public static final String COMMAND_NAME = "Epic.Mobile.BPA.GetBPAs";

    @Override
    public Task<BpasEntity> get(Identifier id)
    {
        Request request = new Request();
        // Only MAR requests carry Params, and a flowsheet request leaves it null; any other
        // identifier is cast to FlowsheetBPAsIdentifier, so another type throws ClassCastException
        // and a null id fails with NullPointerException at flowsheet.Action.
        if (id instanceof MARBPAsIdentifier)
        {
            MARBPAsIdentifier mar = (MARBPAsIdentifier) id;
            request.set(mar.Action, mar.Encounter);
            request.Params = mar.Params;
        }
        else
        {
            FlowsheetBPAsIdentifier flowsheet = (FlowsheetBPAsIdentifier) id;
            request.set(flowsheet.Action, flowsheet.Encounter);
        }
        // Both branches call the same web API name and read the reply as a BpasEntity; the two
        // kinds of request differ only in their fields.
        return getClient().callWebApi(COMMAND_NAME, request, BpasEntity.class);
    }

    // These public fields with capitalized names form what is sent to the server; set() fills the
    // action and encounter parts that both kinds of request share.
    public static final class Request
    {
        public BPAAction Action;
        public String PatientID;
        public String EncounterDAT;
        public MARBPAParamsIdentifier Params;

        void set(BPAAction action, EncounterIdentifier encounter)
        {
            Action = action;
            PatientID = encounter.PatientIdentifier.PatientID;
            EncounterDAT = encounter.EncounterDAT;
        }
    }
}
