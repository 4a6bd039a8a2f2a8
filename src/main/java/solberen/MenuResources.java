/*
 * Menu resource ids of the patient summary screens.
 */
package solberen;

import com.brivitra.rover.R;

public final class MenuResources {
    public static final int refreshMenu = R.menu.refreshMenu;

    private MenuResources() {
    }
}
