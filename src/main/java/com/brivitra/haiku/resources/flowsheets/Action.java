/*
 * A correction applied to a filed value; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum Action implements ValueHolder<Integer> {
    None(0),
    Flag(1),
    Delete(2),
    Modify(3),
    RemoveFlag(4);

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
