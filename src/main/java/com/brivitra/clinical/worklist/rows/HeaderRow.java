/*
 * A header row that carries a title, the DataRequirement it belongs to and whether that
 * requirement is required; its view type is always HEADER.
 */
package com.brivitra.clinical.worklist.rows;

import com.brivitra.clinical.model.DataRequirement;

public class HeaderRow implements WorkListRow {


    private String title;
    private boolean required;

    private DataRequirement requirement;

    /**
     * This is the only field that can change: it starts false and changes only through
     * setSelected.
     */
    private boolean selected;

    public HeaderRow(String title, DataRequirement requirement, boolean required) {
        this.title = title;
        this.requirement = requirement;
        this.required = required;
    }

    public DataRequirement getRequirement() {
        return requirement;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.HEADER;
    }
}
