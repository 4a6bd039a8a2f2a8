/*
 * Maps field display statuses (none, locked, read-only, hidden) to integer codes. fromStringValue
 * treats null or empty input as NoRestriction, and any other input must parse as an integer before
 * EnumUtils.findByValue looks it up.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum DemographicFieldStatus implements ValueHolder<Integer>
{
    NoRestriction(0),

    Locked(1),
    ReadOnly(2),
    Hidden(3);

    private final int _value;

    DemographicFieldStatus(final int value)
    {
        _value = value;
    }

    public static DemographicFieldStatus fromStringValue(final String value)
    {
        if (value == null || value.isEmpty())
        {
            return DemographicFieldStatus.NoRestriction;
        }

        return EnumUtils.findByValue(DemographicFieldStatus.class, Integer.parseInt(value));
    }

    @Override
    public Integer getValue()
    {
        return _value;
    }
}
