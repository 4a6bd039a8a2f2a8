/*
 * View ids of the avatar layout (its two images) and the badge button.
 */
package app.avatar.core.icons;

import com.brivitra.rover.R;

public final class IconIds {
    public static final int primaryAvatarId = R.id.primaryAvatarId;
    public static final int layerAvatarId = R.id.layerAvatarId;
    public static final int buttonId = R.id.badgeButtonButton;
    public static final int badgeId = R.id.badgeButtonBadge;
}
