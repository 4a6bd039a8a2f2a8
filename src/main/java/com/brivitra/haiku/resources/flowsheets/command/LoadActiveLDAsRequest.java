package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * A command to load LDAs active on the given encounter
 */
@SerializableType(name = "Epic.Mobile.Flowsheets.LoadActiveLDAs.Request")
@ContractVersion(1)
final class LoadActiveLDAsRequest
{
    /* Patient id of the patient. */
    public String PatientID;
    /* Patient DAT of the patient. */
    public String PatientDAT;
}
