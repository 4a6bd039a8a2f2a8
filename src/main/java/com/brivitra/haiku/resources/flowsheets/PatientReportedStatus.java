/*
 * Whether a value was reported by the patient and validated; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum PatientReportedStatus implements ValueHolder<Integer> {
    NotByPatient(0),
    ByPatientUnvalidated(1),
    ByPatientValidated(2);

    private final int _value;

    PatientReportedStatus(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static PatientReportedStatus fromValue(int value) {
        return EnumUtils.findByValue(PatientReportedStatus.class, value);
    }
}
