/*
 * Maps restriction levels (none, warning, hard stop) to integer codes. fromStringValue returns
 * NoRestriction for null or empty input, and otherwise parses the text as an integer, which throws
 * on non-numeric text, before EnumUtils.findByValue looks it up.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum DemographicRestrictionLevel implements ValueHolder<Integer>
{
    NoRestriction(0),

    Warning(1),
    HardStop(2);

    private final int _value;

    DemographicRestrictionLevel(final int value)
    {
        _value = value;
    }

    public static DemographicRestrictionLevel fromStringValue(final String value)
    {
        if (value == null || value.isEmpty())
        {
            return DemographicRestrictionLevel.NoRestriction;
        }

        return EnumUtils.findByValue(DemographicRestrictionLevel.class, Integer.parseInt(value));
    }

    @Override
    public Integer getValue()
    {
        return _value;
    }
}
