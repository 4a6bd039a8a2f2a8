/*
 * An on/off option a patient list view offers in the sort popup, such as hiding completed
 * patients. Picking it flips its active state and hands it to the view.
 */
package com.brivitra.patientmanagement.sortmenu;

public class PatientListMenuAction extends SortMenuSelectable {

    private boolean active;

    public PatientListMenuAction(String title, boolean active) {
        super(title);
        this.active = active;
        setChecked(active);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isSortItem() {
        return false;
    }

    @Override
    public boolean isMenuAction() {
        return true;
    }
}
