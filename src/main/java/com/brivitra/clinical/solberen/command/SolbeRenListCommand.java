/*
 * Loads one kind of the patient's clinical review list through the generic list service and
 * hands the caller its reply converted by the given function: the command's response is the
 * converted reply.
 */
package com.brivitra.clinical.solberen.command;

import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.infrastructure.Patient;

import kotlin.jvm.functions.Function1;
import solberen.summary.lists.sections.types.ListType;

public class SolbeRenListCommand<R> extends Command<Object, R> {
    private final SolbeRenList.Request request = new SolbeRenList.Request();
    private final SolbeRenList.Response reply = new SolbeRenList.Response();
    private final Function1<SolbeRenList.Response, R> converter;
    private R converted;

    public SolbeRenListCommand(Connection connection, ListType listType, Patient patient, int startIndex, Function1<SolbeRenList.Response, R> converter) {
        super(connection, "Epic.Mobile.SolbeRen.SolbeRenList", null, null);
        this.converter = converter;
        request.PatientID = patient.getID();
        request.ListType = listType.name();
        request.StartIndex = startIndex;
    }

    @Override
    protected Object getTransportRequest() {
        return request;
    }

    @Override
    protected Object getTransportResponse() {
        return reply;
    }

    @Override
    public R getResponse() {
        return converted;
    }

    @Override
    protected void finishExecuteWithError(CommandError commandError) {
        if (commandError == null) {
            converted = converter.invoke(reply);
        }
        super.finishExecuteWithError(commandError);
    }
}
