/*
 * The body avatar an LDA is placed on; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum AvatarType implements ValueHolder<Integer> {
    AdultMale(0),
    AdultFemale(1),
    AdultNeutral(2),
    ChildNeutral(3);

    private final int _value;

    AvatarType(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static AvatarType fromValue(int value) {
        return EnumUtils.findByValue(AvatarType.class, value);
    }
}
