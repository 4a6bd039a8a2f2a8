/*
 * Writes a value of a base type (an entity, a provider, a communication model) together with the
 * name of its class, and reads it back as that class, so values stored offline come back as what
 * they were. The value itself is written with the factory's Gson as its own class.
 */
package com.brivitra.util.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OfflineTypeAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    static final String CLASS_NAME_KEY = "CLASS_NAME_KEY";
    static final String INSTANCE_KEY = "INSTANCE";

    private final SerializerFactory factory;

    public OfflineTypeAdapter(SerializerFactory factory) {
        this.factory = factory;
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject json = new JsonObject();
        json.addProperty(CLASS_NAME_KEY, src.getClass().getName());
        json.add(INSTANCE_KEY, factory.getGson().toJsonTree(src, src.getClass()));
        return json;
    }

    // A class name that is not found (or not of the asked type) is a JsonParseException.
    @Override
    @SuppressWarnings("unchecked")
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final JsonObject object = json.getAsJsonObject();
        final Class<?> type;
        try {
            type = Class.forName(object.get(CLASS_NAME_KEY).getAsString());
        }
        catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
        if (typeOfT instanceof Class && !((Class<?>) typeOfT).isAssignableFrom(type)) {
            throw new JsonParseException(type.getName() + " is not a " + ((Class<?>) typeOfT).getName());
        }
        return (T) factory.getGson().fromJson(object.get(INSTANCE_KEY), type);
    }
}
