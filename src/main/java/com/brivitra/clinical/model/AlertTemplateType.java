/*
 * Four alert template kinds, each bound to an integer code from 1 to 4 that getValue returns; no
 * kind uses zero.
 */
package com.brivitra.clinical.model;

import com.brivitra.util.ValueHolder;

public enum AlertTemplateType implements ValueHolder<Integer> {
    HardStopOk(1),
    HardStopGoBack(2),
    SoftStopYesNo(3),
    SoftStopContinueCancel(4);

    private final int _value;

    AlertTemplateType(int type) {
        _value = type;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
