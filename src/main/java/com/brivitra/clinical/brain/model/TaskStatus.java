/*
 * Task status codes from -1 for Unknown to 5 for Skipped, exposed as boxed Integer values through
 * ValueHolder.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.util.ValueHolder;

public enum TaskStatus implements ValueHolder<Integer> {
    Unknown(-1),
    Incomplete(0),
    Completed(1),
    Canceled(2),
    Removed(3),
    Forwarded(4),
    Skipped(5);

    private final int _value;

    private TaskStatus(int value) {
        this._value = value;
    }

    @Override
    public Integer getValue() {
        return this._value;
    }
}
