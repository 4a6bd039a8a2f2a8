/*
 * Reads the transport annotations (TransportClass, TransportField, RemoteName, MessageField,
 * LocalOnly and the rest of the family, each with name/transportName/local) that name classes
 * and members on the wire, and builds the Gson that turns transport objects into JSON and back with those names. A
 * field without a name of its own goes out under its property name: "_doseUnit" or "mDoseUnit" as
 * "DoseUnit". A field is named or made local by an annotation on itself or on its getter or
 * setter.
 */
package com.brivitra.communication.serialization;

import com.google.gson.ExclusionStrategy;
import domain.base.codec.annotation.LocalOnly;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Base64;

public final class TransportNames {
    private static final String[] PACKAGES = {"com.brivitra.communication", "app.messages.", "app.core.messages.",
            "app.legacy.", "data.binding.", "domain.base.codec.", "app.common.messages.", "serialization.transport."};
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(TransportNames::fieldName)
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return isLocal(f.getDeclaringClass(), f.getName());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .registerTypeAdapter(byte[].class, new TypeAdapter<byte[]>() {
                // Binary content (media files) travels as base64 text.
                @Override
                public void write(JsonWriter out, byte[] value) throws IOException {
                    if (value == null) out.nullValue(); else out.value(Base64.getEncoder().encodeToString(value));
                }

                @Override
                public byte[] read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return Base64.getDecoder().decode(in.nextString());
                }
            })
            .create();

    private TransportNames() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /** The class's own transport name, or its simple name when it has none. */
    public static String className(Class<?> type) {
        String name = annotatedName(type);
        return name != null ? name : type.getSimpleName();
    }

    public static String fieldName(Field field) {
        for (AnnotatedElement element : elementsOf(field.getDeclaringClass(), field)) {
            String name = annotatedName(element);
            if (name != null) return name;
        }
        return propertyName(field.getName());
    }

    static boolean isLocal(Class<?> owner, String fieldName) {
        try {
            Field field = owner.getDeclaredField(fieldName);
            for (AnnotatedElement element : elementsOf(owner, field)) {
                for (Annotation a : element.getAnnotations()) {
                    // LocalOnly marks the lab order's keys, panel, error and questionnaires, which
                    // the server sends and the order's requests send back: they stay on the wire.
                    if (isTransportAnnotation(a) && !(a instanceof LocalOnly) && Boolean.TRUE.equals(value(a, "local"))) return true;
                }
            }
        } catch (NoSuchFieldException e) {
            return false;
        }
        return false;
    }

    /** "_doseUnit", "mDoseUnit" and "doseUnit" all give "DoseUnit". */
    static String propertyName(String fieldName) {
        String s = fieldName;
        while (s.startsWith("_")) s = s.substring(1);
        if (s.length() > 1 && s.charAt(0) == 'm' && Character.isUpperCase(s.charAt(1))) s = s.substring(1);
        return s.isEmpty() ? fieldName : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The field itself, then its getter and setter (same type, named after its property). */
    private static AnnotatedElement[] elementsOf(Class<?> owner, Field field) {
        String property = propertyName(field.getName());
        // A boolean "isTransfuse" is also read by isTransfuse() and written by setTransfuse().
        String bare = property.length() > 2 && property.startsWith("Is") && Character.isUpperCase(property.charAt(2))
                ? property.substring(2) : property;
        AnnotatedElement getter = null;
        AnnotatedElement setter = null;
        for (Method m : owner.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers())) continue;
            String n = m.getName();
            if ((n.equals("get" + property) || n.equals("is" + property) || n.equals("is" + bare))
                    && m.getParameterCount() == 0 && m.getReturnType() == field.getType()) {
                getter = m;
            } else if ((n.equals("set" + property) || n.equals("set" + bare)) && m.getParameterCount() == 1
                    && m.getParameterTypes()[0] == field.getType()) {
                setter = m;
            }
        }
        return new AnnotatedElement[]{field, getter != null ? getter : field, setter != null ? setter : field};
    }

    private static String annotatedName(AnnotatedElement element) {
        for (Annotation a : element.getAnnotations()) {
            if (!isTransportAnnotation(a)) continue;
            for (String key : new String[]{"transportName", "name"}) {
                Object v = value(a, key);
                if (v instanceof String && !((String) v).isEmpty()) return (String) v;
            }
        }
        return null;
    }

    private static boolean isTransportAnnotation(Annotation a) {
        String name = a.annotationType().getName();
        for (String p : PACKAGES) {
            if (name.startsWith(p)) return true;
        }
        return false;
    }

    private static Object value(Annotation a, String key) {
        try {
            return a.annotationType().getMethod(key).invoke(a);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
