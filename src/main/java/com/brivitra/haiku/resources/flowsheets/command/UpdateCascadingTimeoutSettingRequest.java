package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.Date;
import java.util.List;

/**
 *The command for updating the cascading timeout setting of a specified row for a specified patient
 */
@SerializableType(name="Epic.Mobile.Flowsheets.SetCascadingTimeoutSetting.Request")
@ContractVersion(1)
final class UpdateCascadingTimeoutSettingRequest
{
    /** The Patient ID. */
    public String PatientId;

    /** The Patient DAT. */
    public String PatientDat;

    /** The ID of the row for which the cascading timeout setting will be changed. */
    public String RowId;

    /** The new timeout setting for the row. */
    public Date Timeout;

    /** The list of conditions for cascading timeout. */
    public List<Integer> Conditions;
}
