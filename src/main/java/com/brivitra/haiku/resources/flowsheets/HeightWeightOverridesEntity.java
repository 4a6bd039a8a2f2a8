/*
 * The units a patient's height and weight are shown in by age: the birth instant and one table each.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.Date;
import java.util.List;

public class HeightWeightOverridesEntity extends Entity
{
    public Date birthInstant;
    public List<OverrideTableRowEntity> heightTable;
    public List<OverrideTableRowEntity> weightTable;
}
