/*
 * A chat user's availability status as the chat services send it: a numeric value, compared by
 * value (callers order users by it, higher values first).
 */
package com.brivitra.haiku.android.availability.command;

import com.brivitra.util.ValueHolder;

import java.io.Serializable;
import java.util.Objects;

public final class AvailabilityStatus implements ValueHolder<Integer>, Serializable {
    private Integer _value;

    @Override
    public Integer getValue() {
        return _value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AvailabilityStatus && Objects.equals(_value, ((AvailabilityStatus) other)._value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_value);
    }
}
