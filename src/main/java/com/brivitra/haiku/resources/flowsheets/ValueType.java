/*
 * The kind of value a flowsheet row holds, as the server sends it; getValue/fromValue carry its
 * number (the model's ValueType is looked up by it).
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum ValueType implements ValueHolder<Integer> {
    String(0),
    Numeric(1),
    Category(2),
    CustomList(3),
    Date(4),
    Time(5),
    Temperature(6),
    Height(7),
    Weight(8),
    BloodPressure(9),
    PatientHeight(10),
    PatientWeight(11),
    MultiValue(12),
    MARAction(13);

    private final int _value;

    ValueType(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static ValueType fromValue(int value) {
        return EnumUtils.findByValue(ValueType.class, value);
    }
}
