/*
 * Callback interface through which an AvatarGroupButton reports clicks, together with its
 * elements, and every redraw of its state.
 */
package com.brivitra.clinical.avatar.views;

import app.avatar.model.AvatarPlacement;

import java.util.List;

public interface AvatarGroupListener
{
    void onAvatarGroupClicked(AvatarGroupButton avatarGroupButton, List<? extends AvatarPlacement> elements);

    void onAvatarGroupChanged(AvatarGroupButton avatarGroupButton);
}
