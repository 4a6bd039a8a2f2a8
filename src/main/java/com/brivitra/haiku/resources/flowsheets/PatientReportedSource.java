/*
 * Where a patient-reported value came from; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum PatientReportedSource implements ValueHolder<Integer> {
    Unspecified(0);

    private final int _value;

    PatientReportedSource(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static PatientReportedSource fromValue(int value) {
        return EnumUtils.findByValue(PatientReportedSource.class, value);
    }
}
