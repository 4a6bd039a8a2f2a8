/*
 * Holds the three menu ids of the date-time picker, selection list and text entry, assigned once
 * in a static block.
 */
package com.brivitra.clinical.controls;

public final class StringIds {

    public static final int dateTimePickerMenu, selectionListMenu, textEntryMenu;

    static {
        dateTimePickerMenu = 2131623965;
        selectionListMenu = 2131623966;
        textEntryMenu = 2131623967;
    }
}
