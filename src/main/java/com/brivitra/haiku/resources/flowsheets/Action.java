/*
 * A correction applied to a filed value; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum Action implements ValueHolder<Integer> {
    Flag(0),
    Delete(1),
    Modify(2),
    RemoveFlag(3);

    private final int _value;

    Action(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static Action fromValue(int value) {
        return EnumUtils.findByValue(Action.class, value);
    }
}
