/*
 * Four alert severity levels, each bound to a fixed integer code from 0 to 3 that getValue
 * returns.
 */
package com.brivitra.clinical.model;

import com.brivitra.util.ValueHolder;

public enum AlertTemplateSeverity implements ValueHolder<Integer> {
    Red(0),
    Orange(1),
    Yellow(2),
    White(3);

    private final int _value;

    AlertTemplateSeverity(int severity) {
        _value = severity;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
