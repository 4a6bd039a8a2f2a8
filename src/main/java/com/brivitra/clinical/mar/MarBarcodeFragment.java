/*
 * The menus of the MAR's scanning pages (message to pharmacy, medication home, mini flowsheet and
 * its copy-value popup, pump verification), by resource id.
 */
package com.brivitra.clinical.mar;

public final class MarBarcodeFragment {
    private MarBarcodeFragment() {
    }

    public static final int rx_message_menu = R.menu.rx_message_menu_mar;
    public static final int med_home_menu = R.menu.med_home_menu_mar;
    public static final int copyValueMenu = R.menu.copy_value_menu_mar;
    public static final int miniFlowsheetsMenu = R.menu.mini_flowsheets_menu_mar;
    public static final int pumpVerificationMenu = R.menu.pump_verification_menu_mar;
}
