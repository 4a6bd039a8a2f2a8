/*
 * Raised when a configuration file cannot be read: a required element is missing, or the
 * decrypted payload does not parse.
 */
package app.config;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
