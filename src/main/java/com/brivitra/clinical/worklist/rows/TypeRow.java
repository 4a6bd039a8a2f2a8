/*
 * A row for one type: a display name and its CategoryValue, both fixed when the row is built, plus
 * a selected flag that starts false and changes only through setSelected; its view type is always
 * TYPE.
 */
package com.brivitra.clinical.worklist.rows;

import com.brivitra.model.CategoryValue;

public class TypeRow implements WorkListRow {

    private String typeName;
    private CategoryValue typeValue;
    private boolean selected;

    public TypeRow(String typeName, CategoryValue typeValue) {
        this.typeName = typeName;
        this.typeValue = typeValue;
    }

    public String getTypeName() {
        return typeName;
    }

    public CategoryValue getTypeValue() {
        return typeValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.TYPE;
    }
}
