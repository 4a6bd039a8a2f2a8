/*
 * A sort order of the patient list the user can pick in the sort popup.
 */
package com.brivitra.patientmanagement.sortmenu;

import com.brivitra.patientmanagement.sort.PatientListFilter;

public class SortMenuSortItem extends SortMenuSelectable {

    private final PatientListFilter filter;

    public SortMenuSortItem(String title, PatientListFilter filter) {
        super(title);
        this.filter = filter;
    }

    public PatientListFilter getFilter() {
        return filter;
    }

    @Override
    public boolean isSortItem() {
        return true;
    }

    @Override
    public boolean isMenuAction() {
        return false;
    }
}
