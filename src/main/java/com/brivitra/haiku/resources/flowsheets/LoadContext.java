/*
 * What a flowsheet load is for: a template, an LDA's rows or an LDA's properties. The load request
 * sends its number (getValue).
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.ValueHolder;

public enum LoadContext implements ValueHolder<Integer> {
    Template(0),
    LDA(1),
    LDAProperties(2);

    private final int _value;

    LoadContext(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
