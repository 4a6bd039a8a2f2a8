/*
 * View ids of the links entries in the menus.
 */
package com.brivitra.links;

import com.brivitra.rover.R;

public final class NavigationIds {
    public static final int userLinks = R.id.userLinks;
    public static final int patientLinks = R.id.patientLinks;

    private NavigationIds() {
    }
}
