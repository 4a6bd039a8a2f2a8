/*
 * Hands out the one instance registered for a type. Cache holds a fixed set of type/instance
 * pairs given once to with.
 */
package com.brivitra.switchboard.support;

import java.util.HashMap;
import java.util.Map;

public interface DependencyResolver {
    // Null when nothing is registered for the type.
    <T> T resolve(Class<T> type);

    final class Cache implements DependencyResolver {
        private final Map<Class<?>, Object> instances = new HashMap<>();

        private Cache() {
        }

        /**
         * Takes pairs: a type, then the instance for it. A later pair for the same type replaces
         * an earlier one; an instance that is not of its type is refused.
         */
        public static Cache with(Object... typesAndInstances) {
            if (typesAndInstances.length % 2 != 0) {
                throw new IllegalArgumentException("types and instances must come in pairs");
            }
            final Cache cache = new Cache();
            for (int i = 0; i < typesAndInstances.length; i += 2) {
                final Class<?> type = (Class<?>) typesAndInstances[i];
                final Object instance = typesAndInstances[i + 1];
                if (instance != null && !type.isInstance(instance)) {
                    throw new IllegalArgumentException(instance.getClass().getName() + " is not a " + type.getName());
                }
                cache.instances.put(type, instance);
            }
            return cache;
        }

        @Override
        public <T> T resolve(Class<T> type) {
            return type.cast(instances.get(type));
        }
    }
}
