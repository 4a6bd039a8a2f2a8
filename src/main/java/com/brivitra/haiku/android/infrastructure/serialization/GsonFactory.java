/*
 * Builds the Gson instance for these classes. createGson passes each type in a fixed set, together
 * with an OfflineTypeAdapter on the given SerializerFactory, to the builder. It then does the same
 * for Identifier, Class and Date with their own adapters, and sets one date pattern.
 * DateDeserializer parses with a separate Gson that only knows that pattern. It then treats a UTC
 * string's clock fields as local time.
 */
package com.brivitra.haiku.android.infrastructure.serialization;

import com.brivitra.communication.CommunicationModel;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.util.MenuAction;
import com.brivitra.util.SecurityPoint;
import com.brivitra.util.provider.CopyableMenuActionProvider;
import com.brivitra.util.provider.CopyableSecurityPointProvider;
import com.brivitra.util.provider.CopyableSettingsProvider;
import com.brivitra.util.serialization.OfflineTypeAdapter;
import com.brivitra.util.serialization.SerializerFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class GsonFactory
{
    /**
     * Built once in the static block and wrapped unmodifiable, so createGson always sees the same
     * seven types.
     */
    private static final Set<Class<?>> SUPPORTED_TYPES;

    static
    {
        Set<Class<?>> tempSet = new HashSet<>();
        tempSet.add(Entity.class);
        tempSet.add(CopyableMenuActionProvider.class);
        tempSet.add(CopyableSecurityPointProvider.class);
        tempSet.add(CopyableSettingsProvider.class);
        tempSet.add(CommunicationModel.class);
        tempSet.add(MenuAction.class);
        tempSet.add(SecurityPoint.class);
        SUPPORTED_TYPES = Collections.unmodifiableSet(tempSet);
    }

    /**
     * Each call builds a new Gson; the factory passed in is shared by every adapter created here.
     */
    public static Gson createGson(SerializerFactory factory)
    {
        GsonBuilder builder = new GsonBuilder();

        // Supported types
        for (Class<?> supportedClass : SUPPORTED_TYPES)
            builder.registerTypeAdapter(supportedClass, new OfflineTypeAdapter<>(factory));
        builder.registerTypeAdapter(Identifier.class, new Identifier.OfflineSerializer(factory));
        builder.registerTypeAdapter(Class.class, new ClassTypeAdapter());

        builder.registerTypeAdapter(Date.class, new DateDeserializer());

        builder.enableComplexMapKeySerialization();
        // The same pattern DateDeserializer uses, so the format given to this builder matches what
        // that class parses.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        return builder.create();
    }

    private static class DateDeserializer implements JsonDeserializer<Date>
    {
        /**
         * A separate Gson with only the date pattern, shared by all calls, which parses the date
         * without this class's own rules.
         */
        private static final Gson gson;

        static
        {
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            gson = builder.create();
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            Date date = gson.fromJson(json, typeOfT);

            // Example: a value of 14:30 UTC read on a device at UTC+2 becomes 14:30 local time,
            // which is 12:30 UTC. Strings without a trailing "Z" are returned as parsed.
            if (json.getAsString().endsWith("Z"))
            {
                // The string is in UTC: keep its wall-clock fields but apply them in the local time zone.
                Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                utcCalendar.setTime(date);

                Calendar localCalendar = Calendar.getInstance();
                localCalendar.set(
                        utcCalendar.get(Calendar.YEAR),
                        utcCalendar.get(Calendar.MONTH),
                        utcCalendar.get(Calendar.DATE),
                        utcCalendar.get(Calendar.HOUR_OF_DAY),
                        utcCalendar.get(Calendar.MINUTE),
                        utcCalendar.get(Calendar.SECOND));
                // The six-field set does not touch milliseconds, and Calendar.getInstance starts
                // from the current time, so without this line the result would carry the current
                // milliseconds.
                localCalendar.set(Calendar.MILLISECOND, utcCalendar.get(Calendar.MILLISECOND));

                date = localCalendar.getTime();
            }

            return date;
        }
    }
}
