/*
 * Seven statuses with integer codes from 1 to 7, exposed through getValue; no status uses zero.
 */
package com.brivitra.clinical.model;

import com.brivitra.util.ValueHolder;

public enum Status implements ValueHolder<Integer> {
    Overridden(1),
    Removed(2),
    Filtered(3),
    Canceled(4),
    Deferred(5),
    Viewed(6),
    Held(7);

    private final int _value;

    Status(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
