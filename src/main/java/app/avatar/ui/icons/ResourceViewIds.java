/*
 * View ids of the avatar icon container: its title and icon grid.
 */
package app.avatar.ui.icons;

import com.brivitra.rover.R;

public final class ResourceViewIds {
    public static final int textView = R.id.avatarContainerText;
    public static final int gridLayout = R.id.avatarContainerGrid;
}
