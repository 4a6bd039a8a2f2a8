/*
 * Names one resource instance. Subclasses hand their defining values to the constructor; two
 * identifiers are equal when they are of the same class and those values are equal, so equal
 * identifiers share one cached entity. getURI names the resource for offline storage. Stored
 * offline, an identifier keeps its class and the classes of its values (OfflineSerializer).
 */
package com.brivitra.switchboard;

import com.brivitra.util.serialization.OfflineTypeAdapter;
import com.brivitra.util.serialization.SerializerFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public abstract class Identifier implements Serializable {
    @JsonAdapter(ComponentsAdapter.class)
    private final Object[] components;

    protected Identifier(Object... components) {
        this.components = components == null ? new Object[0] : components.clone();
    }

    public abstract String getURI();

    public abstract Identifier copy();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        return Arrays.deepEquals(components, ((Identifier) other).components);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + Arrays.deepHashCode(components);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.deepToString(components);
    }

    // An identifier held as its base type, written with the name of its class.
    public static class OfflineSerializer extends OfflineTypeAdapter<Identifier> {
        public OfflineSerializer(SerializerFactory factory) {
            super(factory);
        }
    }

    // Writes each defining value with its class name, so it reads back equal (an int stays an int).
    static final class ComponentsAdapter implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            return (TypeAdapter<T>) new TypeAdapter<Object[]>() {
                @Override
                public void write(JsonWriter out, Object[] values) throws IOException {
                    final JsonArray array = new JsonArray();
                    for (Object value : values) {
                        if (value == null) {
                            array.add(JsonNull.INSTANCE);
                            continue;
                        }
                        final JsonArray typed = new JsonArray();
                        typed.add(value.getClass().getName());
                        typed.add(gson.toJsonTree(value, value.getClass()));
                        array.add(typed);
                    }
                    gson.toJson(array, out);
                }

                @Override
                public Object[] read(JsonReader in) throws IOException {
                    final JsonArray array = JsonParser.parseReader(in).getAsJsonArray();
                    final Object[] values = new Object[array.size()];
                    for (int i = 0; i < values.length; i++) {
                        final JsonElement element = array.get(i);
                        if (element.isJsonNull()) continue;
                        try {
                            final JsonArray typed = element.getAsJsonArray();
                            values[i] = gson.fromJson(typed.get(1), Class.forName(typed.get(0).getAsString()));
                        }
                        catch (ClassNotFoundException e) {
                            throw new IOException(e);
                        }
                    }
                    return values;
                }
            };
        }
    }
}
