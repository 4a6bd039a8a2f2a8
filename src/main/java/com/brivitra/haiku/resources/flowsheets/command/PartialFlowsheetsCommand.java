/*
 * Loads some rows of a patient's flowsheet at some column instants (Epic.Mobile.Flowsheets.
 * LoadPartialFlowsheets): the rows a cascade added, for the open template's unsaved columns. The
 * reply is shaped like the flowsheet load's: the rows' definitions and the columns with their items.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.LoadingError;
import com.brivitra.haiku.resources.flowsheets.PartialFlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.PartialFlowsheetsIdentifier;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.facade.LoadFlowsheetsContinuation;
import com.brivitra.haiku.resources.flowsheets.facade.LoadFlowsheetsResponse;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * The annotation ties this command to PartialFlowsheetsIdentifier.
 */
@IdentifierType({PartialFlowsheetsIdentifier.class})
public class PartialFlowsheetsCommand extends HaikuCommand<PartialFlowsheetsIdentifier, PartialFlowsheetsEntity>
{
    public static final String COMMAND_NAME = "Epic.Mobile.Flowsheets.LoadPartialFlowsheets";

    @Override
    public Task<PartialFlowsheetsEntity> get(PartialFlowsheetsIdentifier id)
    {
        // LoadPartialFlowsheetsRequest is package-private, which is why only commands in this
        // package can build it.
        LoadPartialFlowsheetsRequest request = new LoadPartialFlowsheetsRequest();
        request.EptID = id.encounterIdentifier.PatientIdentifier.PatientID;
        request.EptDAT = id.encounterIdentifier.EncounterDAT;
        request.DepID = id.depId;
        request.FltID = id.fltId;
        // Only the identifier's rows are asked for, at the column instants it lists.
        request.FloIDs = id.floIds;
        request.ColumnInstants = id.columnInstantsToLoad;
        // The reply is decoded as the full flowsheet load's LoadFlowsheetsResponse, so the same
        // conversion helpers build the columns.
        return getClient().callWebApi(COMMAND_NAME, request, LoadFlowsheetsResponse.class)
                .continueWith(new Function<LoadFlowsheetsResponse, PartialFlowsheetsEntity>()
                {
                    @Override
                    public PartialFlowsheetsEntity apply(LoadFlowsheetsResponse response)
                    {
                        PartialFlowsheetsEntity entity = new PartialFlowsheetsEntity();
                        // The loading error is carried over by number, alongside whatever rows and
                        // columns the reply holds.
                        entity.loadingError = LoadingError.fromValue(response.LoadingError);
                        // The row lookup, keyed by row id, must be complete before any column is
                        // converted, because toColumnEntity is given it. This is why the rows loop
                        // runs first.
                        Map<String, RowEntity> rows = new HashMap<>();
                        if (response.Rows != null)
                        {
                            // The entity's row data follows the reply map's iteration order.
                            for (Map.Entry<String, RowDef> row : response.Rows.entrySet())
                            {
                                FlowsheetsEntity.RowDataEntity rowData = new FlowsheetsEntity.RowDataEntity();
                                // The same RowEntity instance goes into both the lookup and the
                                // row data, so columns built from the lookup refer to the rows the
                                // entity holds.
                                rowData.rowEntity = row.getValue().convertToRowEntity(row.getKey());
                                rows.put(row.getKey(), rowData.rowEntity);
                                entity.rowData.add(rowData);
                            }
                        }
                        // When the reply has no rows, columns are converted against an empty
                        // lookup. When it has no columns, the entity keeps its row data and adds
                        // no columns.
                        if (response.Columns != null)
                            for (Map.Entry<String, Column> column : response.Columns.entrySet())
                                entity.columns.add(LoadFlowsheetsContinuation.toColumnEntity(column.getKey(), column.getValue(), rows));
                        return entity;
                    }
                });
    }
}
