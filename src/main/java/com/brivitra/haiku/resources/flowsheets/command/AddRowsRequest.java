package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.List;

/**
 * A command used to add new rows to the flowsheets table.
 */
@SerializableType(name = "Epic.Mobile.Flowsheets.AddRows.Request")
@ContractVersion(1)
final class AddRowsRequest
{
    /* A string representing the patient's id */
    public String PatientId;
    /* A list of the patient's encounters */
    public List<String> PatientEncounters;
    /* a string identifying the flowsheet template */
    public String FloTemplateId;
    /* A boolean value that is true if we are to always add rows even if there are rows that block the adding of the new given rows */
    public boolean AlwaysAdd;
    /* list of row id's that a user is attempting to add */
    public List<String> RowIds;
    /* a boolean value determining if this AddRowRequest is from Cascading. */
    public boolean IsFromCascading;
    /* list of displayNames of the rows that the user is trying to add */
    public List<String> DisplayNames;
}
