package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.List;

/**
 * A command to save the MRU LDAs
 */
@SerializableType(name="Epic.Mobile.Flowsheets.SaveMostRecentlyUsedLDAs.Request")
@ContractVersion(1)
final class SaveMostRecentlyUsedLDAsRequest
{
    /* The code corresponding to the ldaIconType that needs to be saved. */
    public int IconType;
    /* List of ldaDefinitions to be saved */
    public List<LdaDefinition> LdaDefinitions;
}
