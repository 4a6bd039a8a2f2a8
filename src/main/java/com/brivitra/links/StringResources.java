/*
 * String resource ids of the links screens.
 */
package com.brivitra.links;

import com.brivitra.rover.R;

public final class StringResources {
    public static final int userLinksTitle = R.string.userLinksTitle;
    public static final int patientLinksTitle = R.string.patientLinksTitle;

    private StringResources() {
    }
}
