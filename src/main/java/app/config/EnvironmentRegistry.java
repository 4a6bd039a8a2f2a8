/*
 * Lookup contract for environments by id, plus access to the root environment.
 */
package app.config;

public interface EnvironmentRegistry {
    Environment findEnvironment(String id);

    Environment getRoot();

    boolean hasEnvironment(String id);
}
