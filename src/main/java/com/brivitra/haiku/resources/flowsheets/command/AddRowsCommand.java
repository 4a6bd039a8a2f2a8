/*
 * Adds rows to a patient's flowsheet (Epic.Mobile.Flowsheets.AddRows): the rows asked for (with
 * their names) on the template for the patient's contacts, and what the server added, failed to
 * add or found there already.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.flowsheets.AddRowsEntity;
import com.brivitra.haiku.resources.flowsheets.AddRowsIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

import java.util.ArrayList;
import java.util.List;

@IdentifierType({AddRowsIdentifier.class})
public class AddRowsCommand extends HaikuCommand<AddRowsIdentifier, AddRowsEntity>
{
    public static final String COMMAND_NAME = "Epic.Mobile.Flowsheets.AddRows";

    /**
     * The identifier's fields hold, in order, the patient, its contact, the contacts the template
     * shows, the template, the rows, their names, whether they come from a cascade and whether
     * they are added even when there (CascadingFlowsheetFragment builds it so).
     */
    @Override
    public Task<AddRowsEntity> get(AddRowsIdentifier id)
    {
        AddRowsRequest request = new AddRowsRequest();
        request.PatientId = id.patientId;
        request.PatientEncounters = id.rowsToPostAudit;
        request.FloTemplateId = id.templateId;
        request.RowIds = id.requestedRowIds;
        request.DisplayNames = id.cascadingRowIds;
        request.IsFromCascading = id.bypassCascadingRowsEnabled;
        request.AlwaysAdd = id.loadAll;
        return getClient().callWebApi(COMMAND_NAME, request, AddRowsResponse.class)
                .continueWith(new Function<AddRowsResponse, AddRowsEntity>()
                {
                    @Override
                    public AddRowsEntity apply(AddRowsResponse response)
                    {
                        AddRowsEntity entity = new AddRowsEntity();
                        entity.completedAddedRowsAndGroups = orEmpty(response.CompletedAddedRowsAndGroups);
                        entity.completedAddedRowsAndGroupsNames = orEmpty(response.CompletedAddedRowsAndGroupsNames);
                        entity.failedToAddRowsAndGroups = orEmpty(response.FailedToAddRowsAndGroups);
                        entity.extraRowsAdded = orEmpty(response.ExtraRowsAdded);
                        entity.duplicateRowsAndGroups = orEmpty(response.DuplicateRowsAndGroups);
                        entity.addedRowIds = orEmpty(response.AddedRowIds);
                        entity.addedRowNames = orEmpty(response.AddedRowNames);
                        return entity;
                    }
                });
    }

    private static List<String> orEmpty(List<String> list)
    {
        return list == null ? new ArrayList<String>() : list;
    }
}
