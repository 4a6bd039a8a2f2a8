/*
 * One condition group of a cascading row: its index and name, the rows it adds, and where a simple template jumps from it.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class CascadingGroupEntity extends Entity
{
    public int groupIndex;
    public String conditionDisplayName;
    public List<CascadingRowEntity> cascadingRows = new ArrayList<>();
    public boolean terminateJumping;
    public String jumpFloId;
}
