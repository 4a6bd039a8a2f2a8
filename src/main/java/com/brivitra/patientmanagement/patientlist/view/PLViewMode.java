/*
 * Enumerates the patient list view modes, each holding a fixed integer code that getValue returns:
 * PLViewNone is -1 and the others count up from 0.
 */
package com.brivitra.patientmanagement.patientlist.view;

import com.brivitra.util.ValueHolder;

/**
 * An enumeration of patient list view types.
 */
public enum PLViewMode implements ValueHolder<Integer> {
    PLViewNone(-1),

    PLViewDefault(0),

    PLViewBrain(1),

    PLViewQuickTask(2);

    private final int _value;

    private PLViewMode(int i) {
        _value = i;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

}
