package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.List;

/**
 * A command to load some rows of a flowsheet at the given column instants only
 */
@SerializableType(name = "Epic.Mobile.Flowsheets.LoadPartialFlowsheets.Request")
@ContractVersion(1)
final class LoadPartialFlowsheetsRequest
{
    /* Patient id of the patient. */
    public String EptID;
    /* Patient DAT of the contact. */
    public String EptDAT;
    /* The department. */
    public String DepID;
    /* The flowsheet template. */
    public String FltID;
    /* The rows to load. */
    public List<String> FloIDs;
    /* The instants of the columns to load. */
    public List<String> ColumnInstants;
}
