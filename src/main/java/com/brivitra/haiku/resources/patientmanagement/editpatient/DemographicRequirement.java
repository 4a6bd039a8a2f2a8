/*
 * Maps whether a demographic field is required or recommended to integer codes. fromStringValue
 * returns NotRequired for null or empty input; any other input goes through Integer.parseInt,
 * which throws on non-numeric text, and then EnumUtils.findByValue.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum DemographicRequirement implements ValueHolder<Integer>
{
    NotRequired(0),

    Required(1),
    Recommended(2);

    private final int _value;

    DemographicRequirement(final int value)
    {
        _value = value;
    }

    public static DemographicRequirement fromStringValue(final String value)
    {
        if (value == null || value.isEmpty())
        {
            return DemographicRequirement.NotRequired;
        }

        return EnumUtils.findByValue(DemographicRequirement.class, Integer.parseInt(value));
    }

    @Override
    public Integer getValue()
    {
        return _value;
    }
}
