/*
 * Whether a documented value needs a cosign; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum CosignRequirement implements ValueHolder<Integer> {
    Unknown(0),
    NotRequired(1),
    Required(2);

    private final int _value;

    CosignRequirement(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static CosignRequirement fromValue(int value) {
        return EnumUtils.findByValue(CosignRequirement.class, value);
    }
}
