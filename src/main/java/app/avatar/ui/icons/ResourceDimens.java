/*
 * Dimension ids of the avatar icon container: border, icon size and spacing.
 */
package app.avatar.ui.icons;

import com.brivitra.rover.R;

public final class ResourceDimens {
    public static final int strokeWidth = R.dimen.avatarContainerStrokeWidth;
    public static final int iconWidth = R.dimen.avatarIconWidth;
    public static final int iconHeight = R.dimen.avatarIconHeight;
    public static final int iconSpacing = R.dimen.avatarIconSpacing;
}
