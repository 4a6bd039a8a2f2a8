package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * The UpdateCascadingTimeoutSettingResponse class
 */
@SerializableType(name="Epic.Mobile.Flowsheets.SetCascadingTimeoutSetting.Response")
@ContractVersion(1)
final class UpdateCascadingTimeoutSettingResponse
{
    //No data in response
}
