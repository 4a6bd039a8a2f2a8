package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * The response to saving the MRU LDAs
 */
@SerializableType(name="Epic.Mobile.Flowsheets.SaveMostRecentlyUsedLDAs.Response")
@ContractVersion(1)
final class SaveMostRecentlyUsedLDAsResponse
{
}
