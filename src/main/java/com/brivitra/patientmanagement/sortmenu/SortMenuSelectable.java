/*
 * A row of the sort popup the user can pick: a sort order, a quick task or a view's menu action.
 * The check mark shows which one is in effect.
 */
package com.brivitra.patientmanagement.sortmenu;

public abstract class SortMenuSelectable extends SortMenuItem {

    private boolean checked;

    protected SortMenuSelectable(String title) {
        super(title);
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public abstract boolean isSortItem();

    public abstract boolean isMenuAction();
}
