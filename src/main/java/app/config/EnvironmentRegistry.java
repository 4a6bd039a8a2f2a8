/*
 * Lookup contract for environments by id, plus access to the current environment.
 */
package app.config;

public interface EnvironmentRegistry {
    Environment findEnvironment(String id);

    Environment getCurrentEnvironment();

    boolean hasEnvironment(String id);
}
