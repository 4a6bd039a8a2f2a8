/*
 * One condition group of a cascading row: its index and name, its conditions on the row's value and
 * the logic joining them (condition numbers from 1 with and/or/not), the rows it adds, and where a
 * simple template jumps from it.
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
    public List<CascadingConditionEntity> conditions = new ArrayList<>();
    public String evalLogic;
}
