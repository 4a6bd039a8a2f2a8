/*
 * Hands the offline type adapters the Gson they are registered on, so a value is written and read
 * as its own class and the values nested in it go through the same adapters.
 */
package com.brivitra.util.serialization;

import com.google.gson.Gson;

public interface SerializerFactory {
    Gson getGson();
}
