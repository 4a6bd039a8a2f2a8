/*
 * Maps demographic field keys to fixed integer codes and parses a code string back to a key.
 * fromStringValue returns Unknown for null or empty input. Any other input is parsed with
 * Integer.parseInt, so non-numeric text throws NumberFormatException. The lookup of the parsed
 * number is left to EnumUtils.findByValue.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum DemographicFieldKey implements ValueHolder<Integer>
{
    Unknown(0),

    FirstName(1),
    LastName(2),
    LegalSex(3),
    DOB(4),
    NationalID(5),

    ZipCode(6),
    Phone(7),

    Email(8),
    Ethnicity(9),
    Language(10),
    Race(11),
    OtherPhone(12),
    NoEmailReason(13);

    private final int _value;

    DemographicFieldKey(final int value)
    {
        _value = value;
    }

    public static DemographicFieldKey fromStringValue(final String value)
    {
        if (value == null || value.isEmpty())
        {
            return DemographicFieldKey.Unknown;
        }

        // For example, "7" is parsed to 7 and looked up; 7 is Phone's value.
        return EnumUtils.findByValue(DemographicFieldKey.class, Integer.parseInt(value));
    }

    @Override
    public Integer getValue()
    {
        return _value;
    }
}
