/*
 * Row for one collection that the user can check. The adapter reads the disabled, checked and
 * checkboxHidden flags on every bind and reports checkbox changes together with the collection
 * held here.
 */
package com.brivitra.clinical.worklist.rows;

import com.brivitra.clinical.model.worklist.WorkListCollection;

public class CollectionItem extends RowItem {
    private WorkListCollection collection;
    /**
     * disabled, checked and checkboxHidden are false until their setters are called. A disabled
     * row is drawn checked whatever checked holds.
     */
    private boolean disabled;
    private boolean checked;
    private boolean checkboxHidden;

    public CollectionItem(String title, String subtitle, boolean first, boolean last, WorkListCollection collection) {
        super(title, subtitle, first, last);
        this.collection = collection;
    }

    public WorkListCollection getCollection() {
        return collection;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.COLLECTION;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setCheckboxHidden(boolean checkboxHidden) {
        this.checkboxHidden = checkboxHidden;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCheckboxHidden() {
        return checkboxHidden;
    }

    /**
     * A locked collection cannot be unchecked by the user; a grouped one follows the first
     * collection of its group.
     */
    private boolean locked;
    private boolean grouped;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }
}
