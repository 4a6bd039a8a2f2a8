/*
 * The option menus of the lab screens, by resource id.
 */
package app.resource.ids;

import com.brivitra.rover.R;

public final class AppMenus {
    private AppMenus() {
    }

    public static final int addOnSpecimens = R.menu.addOnSpecimens;
    public static final int collection = R.menu.collection;
    public static final int labPatientListMenu = R.menu.labPatientListMenu;
    public static final int takenFilterMenu = R.menu.takenFilterMenu;
}
