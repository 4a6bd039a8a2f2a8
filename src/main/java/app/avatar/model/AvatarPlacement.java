/*
 * Pairs an avatar element with the icon type placed on it, plus a sort index and a visibility
 * flag, all fixed at construction.
 */
package app.avatar.model;

import com.brivitra.haiku.resources.flowsheets.AvatarIconType;

import app.avatar.model.parts.AvatarElement;

public class AvatarPlacement {
    private AvatarElement element;
    private AvatarIconType iconType;
    /**
     * Private with no setter, so every instance reports visible.
     */
    private boolean visible = true;
    private int sortIndex;

    /**
     * The sort index defaults to the icon type's own, and a null iconType throws
     * NullPointerException here.
     */
    public AvatarPlacement(AvatarElement element, AvatarIconType iconType) {
        this(element, iconType, iconType.getSortIndex());
    }

    public AvatarPlacement(AvatarElement element, AvatarIconType iconType, int sortIndex) {
        this.element = element;
        this.iconType = iconType;
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public AvatarIconType getIconType() {
        return this.iconType;
    }

    public AvatarElement getElement() {
        return this.element;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
