/*
 * A section title in the sort popup; it cannot be picked.
 */
package com.brivitra.patientmanagement.sortmenu;

public class SortMenuHeaderItem extends SortMenuItem {

    public SortMenuHeaderItem(String title) {
        super(title);
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
