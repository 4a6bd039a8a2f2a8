/*
 * A serialized contract pairing an FsdLine with an FsdID, both as strings.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * Contains information for a single flowsheet row that is shown on a flowsheet note template.
 */
@SerializableType(name="Epic.Mobile.Flowsheets.FlowsheetRow")
@ContractVersion(1)
public final class FlowsheetRow
{
    public String FsdLine;
    public String FsdID;
}
