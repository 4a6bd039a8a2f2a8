/*
 * Two fixed patient groups, each exposing a negative integer through ValueHolder: -1 for MyPatient
 * and -2 for Unassigned.
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import com.brivitra.util.ValueHolder;

public enum PatientGroup implements ValueHolder<Integer> {
    MyPatient(-1),
    Unassigned(-2);
    
    private final int value;

    PatientGroup(int value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return Integer.valueOf(this.value);
    }
}
