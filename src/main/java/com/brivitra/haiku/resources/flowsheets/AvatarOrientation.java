/*
 * The side of the body avatar shown; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum AvatarOrientation implements ValueHolder<Integer> {
    Anterior(0),
    Posterior(1);

    private final int _value;

    AvatarOrientation(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static AvatarOrientation fromValue(int value) {
        return EnumUtils.findByValue(AvatarOrientation.class, value);
    }
}
