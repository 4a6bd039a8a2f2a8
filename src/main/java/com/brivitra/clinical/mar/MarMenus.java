/*
 * The MAR's menus, by resource id.
 */
package com.brivitra.clinical.mar;

/**
 * Holds five MAR menu ids, each an int read from a field of R.menu whose name adds _mar to the
 * constant's name.
 */
public final class MarMenus {
    private MarMenus() {
    }

    public static final int admin_details = R.menu.admin_details_mar;
    public static final int cart_edit_menu = R.menu.cart_edit_menu_mar;
    public static final int cart_menu = R.menu.cart_menu_mar;
    public static final int mar_host = R.menu.mar_host_mar;
    public static final int pump_parameters = R.menu.pump_parameters_mar;
}
