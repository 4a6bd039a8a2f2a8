package alerts;

/**
 * Marker interface implemented by alert fragments.
 */
public interface AlertHost {
}
