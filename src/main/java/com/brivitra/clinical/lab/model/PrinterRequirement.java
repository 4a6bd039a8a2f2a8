/*
 * Lists the printer requirement levels, each paired with a fixed integer returned through
 * ValueHolder.getValue.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.util.ValueHolder;

/**
 * Possible printer requirement settings for task requirements.
 */
public enum PrinterRequirement implements ValueHolder<Integer>
{
    None(0),
    Optional(1),
    Required(2);

    /**
     * The integers run 0, 1 and 2 in declaration order.
     */
    private final int _value;

    PrinterRequirement(int val) { _value = val; }

    @Override
    public Integer getValue() {
        return _value;
    }
}
