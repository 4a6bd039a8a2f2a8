/*
 * The kind of a message of a flowsheet save; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum MessageType implements ValueHolder<Integer> {
    ImageMessage(0),
    CustomFormula(1),
    DataIntegrity(2),
    Header(3),
    Message(4),
    Table(5);

    private final int _value;

    MessageType(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static MessageType fromValue(int value) {
        return EnumUtils.findByValue(MessageType.class, value);
    }
}
