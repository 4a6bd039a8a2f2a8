package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * A command to load all placeable LDAs
 */
@SerializableType(name="Epic.Mobile.Flowsheets.LoadAllPlaceableLDAs.Request")
@ContractVersion(1)
final class LoadAllPlaceableLdasRequest
{
}
