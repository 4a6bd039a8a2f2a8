package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.List;

/**
 * structure to hold the list of all placeable ldas
 */
@SerializableType(name="Epic.Mobile.Flowsheets.LoadAllPlaceableLDAs.Response")
@ContractVersion(1)
final class LoadAllPlaceableLdasResponse
{
    /* List of all placeable lda objects. */
    public List<LdaDefinition> LdaDefinitions;
}
