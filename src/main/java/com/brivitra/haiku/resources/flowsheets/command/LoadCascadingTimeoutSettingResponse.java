package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.Date;
import java.util.List;

/**
 * The response with the cascading timeout setting of a row
 */
@SerializableType(name = "Epic.Mobile.Flowsheets.GetCascadingTimeoutSetting.Response")
@ContractVersion(1)
final class LoadCascadingTimeoutSettingResponse
{
    /** The cascading timeout setting for the row. */
    public Date Timeout;

    /** The list of conditions for cascading timeout. */
    public List<Integer> Conditions;
}
