/*
 * The patient's active LDAs, the avatar they are shown on and how it may be used.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class ActiveLdasEntity extends Entity
{
    public List<LdaIdentifierEntity> ldas = new ArrayList<>();
    public AvatarType avatarType;
    public AvatarViewMode viewMode;
}
