/*
 * Layout resource ids of the links entries' menu rows.
 */
package com.brivitra.links;

import com.brivitra.rover.R;

public final class LayoutResources {
    public static final int primary = R.layout.linksPrimary;
    public static final int secondary = R.layout.linksSecondary;

    private LayoutResources() {
    }
}
