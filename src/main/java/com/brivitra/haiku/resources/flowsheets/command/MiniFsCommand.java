/*
 * Loads a mini flowsheet (Epic.Mobile.Flowsheets.LoadMiniFlowsheets): the identifier's rows of the
 * patient's contact at its instant, with the flowsheet settings and security. A filed column is
 * reloaded this way (LoadMiniFsWorkerFragment).
 */
package com.brivitra.haiku.resources.flowsheets.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.clinical.model.flowsheets.services.LoadMiniFlowsheets;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.haiku.resources.flowsheets.MiniFsIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

/**
 * The annotation ties this command to MiniFsIdentifier, and get reads the patient, contact, rows
 * and instant from it.
 */
@IdentifierType({MiniFsIdentifier.class})
public class MiniFsCommand extends HaikuCommand<MiniFsIdentifier, MiniFsEntity>
{
    @Override
    public Task<MiniFsEntity> get(MiniFsIdentifier id)
    {
        LoadMiniFlowsheets.Request request = new LoadMiniFlowsheets.Request();
        // Both the patient id and the contact come from encounterIdentifier, so it and its
        // PatientIdentifier must be non-null.
        request.EptID = id.encounterIdentifier.PatientIdentifier.PatientID;
        request.EptDAT = id.encounterIdentifier.EncounterDAT;
        request.FloIDs = id.floIDs;
        request.InitialInstant = id.instant;
        // The command name comes from LoadMiniFlowsheets.COMMAND, the same class that defines the
        // request and reply types.
        return getClient().callWebApi(LoadMiniFlowsheets.COMMAND, request, LoadMiniFlowsheets.Response.class)
                .continueWith(new Function<LoadMiniFlowsheets.Response, MiniFsEntity>()
                {
                    @Override
                    public MiniFsEntity apply(LoadMiniFlowsheets.Response response)
                    {
                        MiniFsEntity entity = new MiniFsEntity();
                        // Settings and security come back null when the reply leaves them out, so
                        // readers must check them.
                        entity.settings = response.Settings == null ? null : response.Settings.convertToEntity();
                        entity.security = response.Security == null ? null : response.Security.convertToEntity();
                        // The mini flowsheet is never null: a missing one becomes an empty
                        // MiniFlowsheetEntity, so readers can use it without a null check.
                        entity.miniFlowsheet = response.MiniFlowsheet == null ? new MiniFsEntity.MiniFlowsheetEntity()
                                : response.MiniFlowsheet.convertToEntity();
                        return entity;
                    }
                });
    }
}
