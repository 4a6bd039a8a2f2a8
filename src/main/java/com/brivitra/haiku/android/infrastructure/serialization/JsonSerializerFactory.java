/*
 * Makes the app's JSON serializer: the Gson that GsonFactory builds, whose offline type adapters
 * are handed that same Gson back (through the SerializerFactory) for the values nested inside.
 */
package com.brivitra.haiku.android.infrastructure.serialization;

import com.brivitra.util.format.SerializationConfig;
import com.brivitra.util.serialization.SerializerFactory;
import com.google.gson.Gson;

import app.common.json.JsonSerializer;

public final class JsonSerializerFactory {
    private JsonSerializerFactory() {
    }

    public static JsonSerializer createSerializer(SerializationConfig config) {
        GsonHolder holder = new GsonHolder();
        holder.gson = GsonFactory.createGson(holder);
        return new JsonSerializer(holder.gson);
    }

    private static final class GsonHolder implements SerializerFactory {
        private Gson gson;

        @Override
        public Gson getGson() {
            return gson;
        }
    }
}
