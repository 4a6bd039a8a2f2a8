/*
 * Finds the server capability a resource controller needs: the one its class (or the nearest
 * superclass that names one) gives with @Capability (commands) or @RequiresCapability (facades);
 * NONE when none names one.
 */
package app.capabilities;

import app.client.service.core.annotation.RequiresCapability;
import app.haiku.core.communication.annotations.Capability;

import com.brivitra.haiku.communication.model.HaikuCapability;

public final class ResourceCapabilities {
    public static final ResourceCapabilities lookup = new ResourceCapabilities();

    private ResourceCapabilities() {
    }

    public com.brivitra.util.Capability capabilityOf(Class<?> resourceClass) {
        for (Class<?> type = resourceClass; type != null; type = type.getSuperclass()) {
            final Capability command = type.getAnnotation(Capability.class);
            if (command != null) return command.value();
            final RequiresCapability facade = type.getAnnotation(RequiresCapability.class);
            if (facade != null) return facade.value();
        }
        return HaikuCapability.NONE;
    }
}
