/*
 * Dimension ids of the icons placed on the avatar.
 */
package app.avatar.core.icons;

import com.brivitra.rover.R;

public final class IconDimens {
    public static final int iconWidth = R.dimen.avatarIconWidth;
    public static final int iconHeight = R.dimen.avatarIconHeight;
}
