/*
 * Sends the in-basket message about a suspect height or weight the user kept (the given service
 * Epic.Mobile.Vitals.SendHtWtIBMessages, with the request SendHtWtIBMessages sends): the reply's message becomes the
 * SendHtWtIBMessageEntity whose arrival lets SendHtWtIbMessageFragment remove itself. The identifier carries its values
 * by position: its callers (DataEntryFragment, FlowsheetSpeechFragment) pass the message as patientId, the patient ID
 * as height and the contact's DAT as weight.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.clinical.flowsheets.datavalidate.communication.SendHtWtIBMessages;
import com.brivitra.haiku.resources.flowsheets.SendHtWtIBMessageEntity;
import com.brivitra.haiku.resources.flowsheets.SendHtWtIBMessageIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

@IdentifierType({SendHtWtIBMessageIdentifier.class})
public class SendHtWtIBMessageCommand extends HaikuCommand<SendHtWtIBMessageIdentifier, SendHtWtIBMessageEntity>
{
    public static final String COMMAND_NAME = "Epic.Mobile.Vitals.SendHtWtIBMessages";

    @Override
    public Task<SendHtWtIBMessageEntity> get(SendHtWtIBMessageIdentifier id)
    {
        SendHtWtIBMessages.Request request = SendHtWtIBMessages.createRequest(id.isHeight, id.patientId, id.weight, id.height);
        return getClient().callWebApi(COMMAND_NAME, request, SendHtWtIBMessages.Response.class)
                .continueWith(new Function<SendHtWtIBMessages.Response, SendHtWtIBMessageEntity>()
                {
                    @Override
                    public SendHtWtIBMessageEntity apply(SendHtWtIBMessages.Response response)
                    {
                        SendHtWtIBMessageEntity entity = new SendHtWtIBMessageEntity();
                        entity.errorMessage = response.getMessage();
                        return entity;
                    }
                });
    }
}
