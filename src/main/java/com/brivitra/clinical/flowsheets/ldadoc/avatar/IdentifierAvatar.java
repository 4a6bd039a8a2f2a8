/*
 * Avatar placement tied to an LDA identifier entity, with its icon type derived from that entity
 * and a mutable selected flag.
 */
package com.brivitra.clinical.flowsheets.ldadoc.avatar;

import app.avatar.model.AvatarPlacement;
import app.avatar.model.parts.AvatarElement;
import com.brivitra.haiku.resources.flowsheets.LdaIdentifierEntity;

public class IdentifierAvatar extends AvatarPlacement {
    private boolean selected = false;

    private LdaIdentifierEntity entity;

    public IdentifierAvatar(LdaIdentifierEntity entity, AvatarElement region) {
        super(region, LdaIdentifierEntity.getAvatarIconType(entity));

        this.entity = entity;
    }

    public LdaIdentifierEntity getEntity() {
        return entity;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof IdentifierAvatar)) {
            return false;
        }

        String id = ((IdentifierAvatar)obj).getEntity().ldaID;
        String ourID = getEntity().ldaID;

        // Two wrappers are equal only when both carry the same non-null ldaID, so a wrapper
        // without an ID equals only itself. AvatarListPopup.setSelectedItem relies on this when it
        // finds items through indexOf.
        return id != null && ourID != null && id.equals(ourID);
    }

    @Override
    public int hashCode() {
        String ourID = getEntity().ldaID;
        return ourID != null ? ourID.hashCode() : System.identityHashCode(this);
    }

    /// <summary>
    /// Whether the avatar is selected.
    /// </summary>
    public boolean isSelected() {
        return selected;
    }

    /// <summary>
    /// Sets whether the avatar is selected.
    /// </summary>
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
