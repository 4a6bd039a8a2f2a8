package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.Map;

/**
 * The object returned for suggested LDA property values
 */
@SerializableType(name="Epic.Mobile.Flowsheets.GenerateSuggestedLdaPropertyValues.Response")
@ContractVersion(1)
final class GenerateSuggestedLdaPropertiesResponse
{
    /* Whether there is a mapping conflict */
    public boolean HasMappingConflict;
    /* The mapping conflict error message */
    public String MappingConflictErrorMessage;
    /* Values of the suggested properties for this LDA */
    public Map<String, String> SuggestedPropertyValues;
    /* Suggested values of the conflicting position or velocity selections */
    public Map<String, String> ConflictedSuggestedPropertyValues;
}
