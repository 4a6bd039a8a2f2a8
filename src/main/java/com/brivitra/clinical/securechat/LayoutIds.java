/*
 * Layouts of the secure chat screens.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

public final class LayoutIds {
    public static final int badge_view = R.layout.badge_view;
}
