/*
 * A chat user's availability status as the chat services send it: a number. Callers order users
 * by it (higher values first) and compare statuses with ==, so there is one instance per value,
 * whether it is read from a reply or from saved state.
 */
package com.brivitra.haiku.android.availability.command;

import com.brivitra.util.ValueHolder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonAdapter(AvailabilityStatus.Adapter.class)
public final class AvailabilityStatus implements ValueHolder<Integer>, Serializable {
    private static final Map<Integer, AvailabilityStatus> BY_VALUE = new HashMap<>();

    private final Integer _value;

    private AvailabilityStatus(Integer value) {
        _value = value;
    }

    private static synchronized AvailabilityStatus fromValue(Integer value) {
        AvailabilityStatus status = BY_VALUE.get(value);
        if (status == null) {
            status = new AvailabilityStatus(value);
            BY_VALUE.put(value, status);
        }
        return status;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    private Object readResolve() {
        return fromValue(_value);
    }

    static final class Adapter extends TypeAdapter<AvailabilityStatus> {
        @Override
        public void write(JsonWriter out, AvailabilityStatus status) throws IOException {
            if (status == null) {
                out.nullValue();
            } else {
                out.value(status._value);
            }
        }

        @Override
        public AvailabilityStatus read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return fromValue(in.nextInt());
        }
    }
}
