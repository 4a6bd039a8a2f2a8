/*
 * One age range, in days, of a height or weight unit table and its unit.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class OverrideTableRowEntity extends Entity
{
    public int ageStart;
    public int ageEnd;
    public UnitFormat units;
}
