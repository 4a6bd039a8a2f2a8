/*
 * Whether a value is abnormal for its row; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum AbnormalStatus implements ValueHolder<Integer> {
    NotSet(0),
    Abnormal(1),
    Normal(2);

    private final int _value;

    AbnormalStatus(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static AbnormalStatus fromValue(int value) {
        return EnumUtils.findByValue(AbnormalStatus.class, value);
    }
}
