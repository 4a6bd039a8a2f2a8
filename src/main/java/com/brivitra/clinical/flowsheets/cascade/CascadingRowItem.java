/*
 * Display model for one cascading row, built from a row entity and, one level down, its children.
 * A parent item owns a child item for each child entity in children. A child item is flagged
 * isChild, never has children of its own, and takes approach and duplicable from its parent entity
 * instead of the child entity.
 */
package com.brivitra.clinical.flowsheets.cascade;

import com.brivitra.haiku.resources.flowsheets.CascadingChildRowEntity;
import com.brivitra.haiku.resources.flowsheets.CascadingMethod;
import com.brivitra.haiku.resources.flowsheets.CascadingRowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;

import java.util.ArrayList;
import java.util.List;

public class CascadingRowItem
{
    public boolean duplicable;
    public String flowsheetId;
    public String name;
    /**
     * Child items never set rowType, so they keep this Data default.
     */
    public RowType rowType = RowType.Data;
    public List<CascadingRowItem> children = new ArrayList<>();

    public CascadingMethod approach;
    public boolean isChild = false;

    public CascadingRowItem(CascadingRowEntity rowEntity)
    {
        this.flowsheetId = rowEntity.floId;
        this.name = rowEntity.name;
        this.duplicable = rowEntity.isDuplicable;
        this.rowType = rowEntity.rowType;
        this.approach = rowEntity.approach;

        if(!rowEntity.children.isEmpty())
        {
            children.clear();

            for (CascadingChildRowEntity child : rowEntity.children)
            {
                children.add(new CascadingRowItem(child, rowEntity));
            }
        }
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }

    /**
     * Private, so child items are created only by the public constructor, one per child entity.
     */
    private CascadingRowItem(CascadingChildRowEntity child, CascadingRowEntity parent)
    {
        this.isChild = true;
        this.flowsheetId = child.floId;
        this.name = child.name;
        this.approach = parent.approach;
        this.duplicable = parent.isDuplicable;
    }
}
