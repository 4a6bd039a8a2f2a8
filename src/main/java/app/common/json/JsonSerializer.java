/*
 * Turns the app's values into JSON text and back with the app's Gson (the one GsonFactory builds),
 * naming the type a value is written and read as.
 */
package app.common.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonSerializer {
    private final Gson gson;

    public JsonSerializer(Gson gson) {
        this.gson = gson;
    }

    public String serialize(Object value, Type type) {
        return gson.toJson(value, type);
    }

    public <T> T deserialize(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
