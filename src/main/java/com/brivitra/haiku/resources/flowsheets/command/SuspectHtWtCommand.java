/*
 * Checks whether a patient's height or weight value is suspect (the given legacy service
 * urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Flowsheets.SuspectHtWt, with the request SuspectHtWt sends):
 * the reply's valid flag and message become the SuspectHtWtEntity that SuspectHtWtCheckFragment hands its listener.
 * The identifier carries its values by position: its callers (DataEntryFragment, FlowsheetSpeechFragment) pass the
 * patient ID as dat, the contact's DAT as patientID, the value as eventID, the row as value and the department as
 * date.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.clinical.flowsheets.datavalidate.communication.SuspectHtWt;
import com.brivitra.haiku.resources.flowsheets.SuspectHtWtEntity;
import com.brivitra.haiku.resources.flowsheets.SuspectHtWtIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

@IdentifierType({SuspectHtWtIdentifier.class})
public class SuspectHtWtCommand extends HaikuCommand<SuspectHtWtIdentifier, SuspectHtWtEntity>
{
    @Override
    public Task<SuspectHtWtEntity> get(SuspectHtWtIdentifier id)
    {
        SuspectHtWt.Request request = SuspectHtWt.createRequest(id.date, id.patientID, id.dat, id.value, id.type, id.eventID);
        return getClient().callService(SuspectHtWt.SERVICE, request, SuspectHtWt.Response.class)
                .continueWith(new Function<SuspectHtWt.Response, SuspectHtWtEntity>()
                {
                    @Override
                    public SuspectHtWtEntity apply(SuspectHtWt.Response response)
                    {
                        SuspectHtWtEntity entity = new SuspectHtWtEntity();
                        entity.valid = response.getValid();
                        entity.errorMessage = response.getErrorMessage();
                        return entity;
                    }
                });
    }
}
