/*
 * One condition of a cascading group: how the row's entered value is compared, and with what.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class CascadingConditionEntity extends Entity
{
    public CascadingComparisonOperator operator;
    public String value;
}
