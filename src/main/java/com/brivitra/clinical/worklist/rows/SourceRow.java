/*
 * A row for one source: a display name and its CategoryValue, both fixed when the row is built,
 * plus a selected flag that starts false and changes only through setSelected; its view type is
 * always SOURCE.
 */
package com.brivitra.clinical.worklist.rows;

import com.brivitra.model.CategoryValue;

public class SourceRow implements WorkListRow {

    private String sourceName;
    private CategoryValue sourceValue;
    private boolean selected;

    public SourceRow(String sourceName, CategoryValue sourceValue) {
        this.sourceName = sourceName;
        this.sourceValue = sourceValue;
    }

    public String getSourceName() {
        return sourceName;
    }

    public CategoryValue getSourceValue() {
        return sourceValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public ViewType getViewType() {
        return ViewType.SOURCE;
    }
}
