/*
 * How the body avatar may be used; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum AvatarViewMode implements ValueHolder<Integer> {
    Edit(0),
    ViewOnly(1);

    private final int _value;

    AvatarViewMode(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static AvatarViewMode fromValue(int value) {
        return EnumUtils.findByValue(AvatarViewMode.class, value);
    }
}
