/*
 * Contract for a container that finds the group button handling a given placement and is told
 * whenever a group changes.
 */
package com.brivitra.clinical.avatar.views;

import app.avatar.model.AvatarPlacement;

public interface AvatarLayoutGroup
{
    /**
     * Given a placement, find the AvatarGroupButton that would be responsible for handling
     * the given placement.
     */
    AvatarGroupButton findGroupFor(AvatarPlacement placement);

    /**
     * When an AvatarGroupButton changed, this method will be called.
     */
    void onGroupChanged(AvatarGroupButton group);
}
