/*
 * Holds the menu ids of the patient list and its sort submenu.
 */
package com.brivitra.patientmanagement;

import com.brivitra.rover.R;

public final class Menus {

    public static final int patientListMenu = R.menu.patientListMenu;
    public static final int sortByMenu = R.menu.sortByMenu;
    public static final int sortMenu = R.menu.sortMenu;
    public static final int sortOptionsMenu = R.menu.sortOptionsMenu;
}
