/*
 * The reply to LoadActiveLDAsRequest, giving integer codes for the avatar type and the view mode
 * plus an array of LDAObject entries.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * Structure to store the active LDAs response
 */
@SerializableType(name = "Epic.Mobile.Flowsheets.LoadActiveLDAs.Response")
@ContractVersion(1)
final class LoadActiveLDAsResponse
{
    public int AvatarType;
    public int ViewMode;
    public LDAObject[] LDAs;
}
