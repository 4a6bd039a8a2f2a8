/*
 * Where an LDA sits on the body avatar: its position as ratios of the avatar's width and height,
 * and the avatar (type and side) the position is on.
 */
package com.brivitra.haiku.resources.avatar;

import com.brivitra.haiku.resources.flowsheets.AvatarOrientation;
import com.brivitra.haiku.resources.flowsheets.AvatarType;
import com.brivitra.switchboard.Entity;

public class LocationEntity extends Entity
{
    public float xRatio;
    public float yRatio;
    public AvatarType avatarType;
    public AvatarOrientation avatarOrientation;

    /** A location can be drawn on the avatar shown when it is on that avatar, inside it. */
    public static boolean isValidForAvatar(LocationEntity location, AvatarType avatarType)
    {
        return location != null && location.avatarType == avatarType && location.avatarOrientation != null
                && location.xRatio >= 0 && location.xRatio <= 1 && location.yRatio >= 0 && location.yRatio <= 1;
    }
}
