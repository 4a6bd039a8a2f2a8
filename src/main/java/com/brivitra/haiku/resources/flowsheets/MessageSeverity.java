/*
 * How severe a message of a flowsheet save is; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum MessageSeverity implements ValueHolder<Integer> {
    Information(0),
    Warning(1),
    Error(2);

    private final int _value;

    MessageSeverity(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static MessageSeverity fromValue(int value) {
        return EnumUtils.findByValue(MessageSeverity.class, value);
    }
}
