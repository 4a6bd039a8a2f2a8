/*
 * Converts Class objects to and from JSON as an object holding the class name under
 * "CLASS_NAME_KEY". Deserializing resolves the name read from the incoming object with
 * Class.forName, which uses the caller's class loader. A name that cannot be found is rethrown as
 * JsonParseException, and an element that is not a JSON object fails in getAsJsonObject.
 */
package com.brivitra.haiku.android.infrastructure.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ClassTypeAdapter implements JsonSerializer<Class<?>>, JsonDeserializer<Class<?>>
{
    @Override
    public Class<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        try
        {
            return Class.forName(json.getAsJsonObject().get("CLASS_NAME_KEY").getAsString());
        }
        catch (ClassNotFoundException e)
        {
            throw new JsonParseException(e);
        }
    }

    @Override
    public JsonElement serialize(Class<?> src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonObject jsonObject = new JsonObject();
        // getName gives names forName accepts back: "java.util.Date", "Outer$Inner" for a nested
        // class, "[Ljava.lang.String;" for a String array.
        jsonObject.addProperty("CLASS_NAME_KEY", src.getName());
        return jsonObject;
    }
}
