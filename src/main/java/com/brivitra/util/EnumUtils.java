/*
 * Looks up enum constants reflectively: the first declared constant, or the one whose ValueHolder
 * value matches a given value. Also finds the value type a class declares through ValueHolder.
 */
package com.brivitra.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public class EnumUtils {

    /**
     * EnumSet iterates in declaration order, so this returns the first declared constant, or null
     * for an enum with no constants.
     */
    public static <E extends Enum<E>> E firstConstant(Class<E> clazz) {
        EnumSet<E> enums = EnumSet.allOf(clazz);
        for(E elem : enums) {
            return elem;
        }

        return null;
    }

    public static <T,E extends Enum<E> & ValueHolder<T>> E findByValue(Class<E> clazz, T value) {
        return findByValueOrDefault(clazz, value, null);
    }

    // The name some callers use for findByValue.
    public static <T,E extends Enum<E> & ValueHolder<T>> E fromValue(Class<E> clazz, T value) {
        return findByValue(clazz, value);
    }

    /**
     * Scans in declaration order and returns the first constant whose non-null value equals the
     * argument; constants holding null never match, and defaultValue comes back when none does.
     */
    public static <T,E extends Enum<E> & ValueHolder<T>> E findByValueOrDefault(Class<E> clazz, T value, E defaultValue) {
        E result = defaultValue;
        EnumSet<E> enums = EnumSet.allOf(clazz);
        for (E elem : enums) {
            ValueHolder<T> holder = elem;
            if (holder.getValue() != null && holder.getValue().equals(value)) {
                result = elem;
                break;
            }
        }
        return result;
    }

    public static Object findByRawValue(Class clazz, Object value) {
        Object result = null;
        EnumSet enums = EnumSet.allOf(clazz);
        for (Object elem : enums) {
            ValueHolder holder = (ValueHolder) elem;
            if (holder.getValue() != null && holder.getValue().equals(value)) {
                result = elem;
                break;
            }
        }
        return result;
    }

    /**
     * Only interfaces declared directly on clazz are inspected, e.g. Integer for a class
     * implementing ValueHolder<Integer>; otherwise returns null.
     */
    public static Class<?> getValueType(Class<?> clazz) {
        for (Type type : clazz.getGenericInterfaces()) {
            if (type instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType) type;
                if (pType.getRawType() == ValueHolder.class) {
                    return (Class<?>)pType.getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

}
