/*
 * Menu item ids of the MAR list, by resource id.
 */
package com.brivitra.clinical.mar;

public final class MenuIds {
    private MenuIds() {
    }

    public static final int med_list = R.menu.med_list_mar;
}
