/*
 * A row a cascade adds: its id, name, kind, whether it repeats, how it is added and its own child rows.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class CascadingRowEntity extends Entity
{
    public String floId;
    public String name;
    public RowType rowType;
    public boolean isDuplicable;
    public CascadingMethod approach;
    public List<CascadingChildRowEntity> children = new ArrayList<>();
}
