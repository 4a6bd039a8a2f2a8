/*
 * One row of the patient list's sort popup: a section header or a row the user can pick.
 */
package com.brivitra.patientmanagement.sortmenu;

public abstract class SortMenuItem {

    private final String title;

    protected SortMenuItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract boolean isHeader();
}
