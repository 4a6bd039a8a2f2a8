/*
 * Whether a documented value is flagged abnormal; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum AbnormalFlag implements ValueHolder<Integer> {
    None(0),
    Abnormal(1);

    private final int _value;

    AbnormalFlag(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static AbnormalFlag fromValue(int value) {
        return EnumUtils.findByValue(AbnormalFlag.class, value);
    }
}
