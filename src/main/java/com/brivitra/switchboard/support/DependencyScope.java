/*
 * The app-wide place where shared services (file paths, secure storage, dispatch queues, sync
 * state) are found. The application installs a resolver; each setResolver replaces all of them.
 */
package com.brivitra.switchboard.support;

public final class DependencyScope {
    private static volatile DependencyResolver resolver;

    private DependencyScope() {
    }

    public static void setResolver(DependencyResolver resolver) {
        DependencyScope.resolver = resolver;
    }

    // Throws IllegalStateException when no resolver is installed or it has nothing for the type.
    public static <T> T getSingleton(Class<T> type) {
        final DependencyResolver current = resolver;
        final T instance = current == null ? null : current.resolve(type);
        if (instance == null) {
            throw new IllegalStateException("No " + type.getName() + " is registered");
        }
        return instance;
    }
}
