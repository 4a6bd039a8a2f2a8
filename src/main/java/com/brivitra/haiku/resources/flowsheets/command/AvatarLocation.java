/*
 * A serialized contract of plain public fields. The avatar type and orientation are integer codes,
 * and the X and Y ratios are carried as strings rather than as numbers.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * Contains the location the LDA icon should be placed on the avatar
 */
@SerializableType(name="Epic.Mobile.Avatar.Location")
@ContractVersion(1)
public final class AvatarLocation
{
    public int AvatarType;
    public int AvatarOrientation;
    public String YRatio;
    public String XRatio;
}
