/*
 * Maps save-error kinds to integer codes. Null or empty input gives Required, whose value is 0.
 * Other input must parse as an integer, or Integer.parseInt throws, before EnumUtils.findByValue
 * looks it up.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum SavePatientErrorType implements ValueHolder<Integer>
{
    Required(0),
    Recommended(1);

    private final int _value;

    SavePatientErrorType(final int value)
    {
        _value = value;
    }

    public static SavePatientErrorType fromStringValue(final String value)
    {
        if (value == null || value.isEmpty())
        {
            return SavePatientErrorType.Required;
        }

        return EnumUtils.findByValue(SavePatientErrorType.class, Integer.parseInt(value));
    }

    @Override
    public Integer getValue()
    {
        return _value;
    }
}
