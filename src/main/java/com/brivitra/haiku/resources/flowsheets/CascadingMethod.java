/*
 * How a cascading row adds its child rows; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum CascadingMethod implements ValueHolder<Integer> {
    Prompt(0),
    Automatic(1);

    private final int _value;

    CascadingMethod(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static CascadingMethod fromValue(int value) {
        return EnumUtils.findByValue(CascadingMethod.class, value);
    }
}
