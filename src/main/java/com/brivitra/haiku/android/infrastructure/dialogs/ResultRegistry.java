/*
 * Values a screen hands to the child screens it shows (instead of their arguments), kept per
 * fragment and type for as long as the fragment lives.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class ResultRegistry {
    private ResultRegistry() {
    }

    public static final class Entry<T> {
        private final Map<Class<?>, Object> values;
        private final Class<T> type;

        private Entry(Map<Class<?>, Object> values, Class<T> type) {
            this.values = values;
            this.type = type;
        }

        public T getValue() {
            return type.cast(values.get(type));
        }

        public void setValue(T value) {
            values.put(type, value);
        }
    }

    public static final class Registry {
        private static final Map<Fragment, Map<Class<?>, Object>> VALUES = new WeakHashMap<>();

        private Registry() {
        }

        public static synchronized <T> Entry<T> forFragment(Fragment fragment, Class<T> type) {
            Map<Class<?>, Object> values = VALUES.get(fragment);
            if (values == null) {
                values = new HashMap<>();
                VALUES.put(fragment, values);
            }
            return new Entry<>(values, type);
        }
    }
}
