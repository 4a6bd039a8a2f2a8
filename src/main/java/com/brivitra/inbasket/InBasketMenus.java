/*
 * Menu resource ids of the in-basket screens.
 */
package com.brivitra.inbasket;

public final class InBasketMenus {
    public static final int message_detail = R.menu.ib_message_detail;
    public static final int menu_compose_message = R.menu.ib_menu_compose_message;

    private InBasketMenus() {
    }
}
