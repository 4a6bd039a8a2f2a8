/*
 * Asks the server for the property values of a new LDA of the chosen kind at its spot on the
 * avatar (Epic.Mobile.Flowsheets.GenerateSuggestedLdaPropertyValues): the values suggested, those
 * that conflict with the LDAs already there, and a mapping conflict's message.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertiesEntity;
import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertiesIdentifier;
import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertyEntity;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.support.Function;

import java.util.List;
import java.util.Map;

@IdentifierType({SuggestedLdaPropertiesIdentifier.class})
public class SuggestedLdaPropertiesCommand extends HaikuCommand<SuggestedLdaPropertiesIdentifier, SuggestedLdaPropertiesEntity>
{
    public static final String COMMAND_NAME = "Epic.Mobile.Flowsheets.GenerateSuggestedLdaPropertyValues";

    /**
     * The identifier's fields hold, in order, the patient, the contact, the chosen LDA kind's row,
     * the LDA row at the spot and all LDA rows at the spot (LoadSuggestedLdaPropertiesFragment
     * builds it so).
     */
    @Override
    public Task<SuggestedLdaPropertiesEntity> get(SuggestedLdaPropertiesIdentifier id)
    {
        GenerateSuggestedLdaPropertiesRequest request = new GenerateSuggestedLdaPropertiesRequest();
        request.EptID = id.patientFsLogId;
        request.EptDAT = id.selectedLdaDefId;
        request.LdaFloID = id.selectedLdaInstanceId;
        request.SelectedVelID = id.htmlBlobId;
        request.AllVelIDsAtPosition = id.hyperspaceNavigatorRequestInfo;
        return getClient().callWebApi(COMMAND_NAME, request, GenerateSuggestedLdaPropertiesResponse.class)
                .continueWith(new Function<GenerateSuggestedLdaPropertiesResponse, SuggestedLdaPropertiesEntity>()
                {
                    @Override
                    public SuggestedLdaPropertiesEntity apply(GenerateSuggestedLdaPropertiesResponse response)
                    {
                        SuggestedLdaPropertiesEntity entity = new SuggestedLdaPropertiesEntity();
                        entity.hasMappingConflict = response.HasMappingConflict;
                        entity.mappingConflictErrorMessage = response.MappingConflictErrorMessage;
                        addAll(entity.suggestions, response.SuggestedPropertyValues);
                        addAll(entity.conflictedSuggestions, response.ConflictedSuggestedPropertyValues);
                        return entity;
                    }
                });
    }

    private static void addAll(List<SuggestedLdaPropertyEntity> properties, Map<String, String> values)
    {
        if (values == null)
            return;
        for (Map.Entry<String, String> value : values.entrySet())
        {
            SuggestedLdaPropertyEntity property = new SuggestedLdaPropertyEntity();
            property.rowID = value.getKey();
            property.value = value.getValue();
            properties.add(property);
        }
    }
}
