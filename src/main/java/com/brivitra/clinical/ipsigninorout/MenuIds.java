/*
 * Menu ids of the sign-in screens.
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

public final class MenuIds {
    public static final int shift_details_options_menu = R.menu.shift_details_options_menu;
}
