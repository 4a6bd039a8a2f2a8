package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * A command to load the cascading timeout setting of a specified row for a specified patient
 */
@SerializableType(name = "Epic.Mobile.Flowsheets.GetCascadingTimeoutSetting.Request")
@ContractVersion(1)
final class LoadCascadingTimeoutSettingRequest
{
    /** The Patient ID. */
    public String PatientId;

    /** The Patient DAT. */
    public String PatientDat;

    /** The ID of the row for which the cascading timeout setting will be loaded. */
    public String RowId;
}
