/*
 * Creates the resource controllers of the listed classes (ResourceClassRegistry's lists) that the
 * server can serve: a class needing a capability the server lacks is left out (ResourceCapabilityFilter).
 * Classes that are not controllers are skipped; the list's order is kept.
 */
package app.registry;

import com.brivitra.switchboard.resources.messaging.ResourceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ResourceControllers {
    private ResourceControllers() {
    }

    @SuppressWarnings("unchecked")
    public static List<ResourceController> create(List<Class> classes, String serverVersion, Set<String> excludedCapabilities) {
        final List<ResourceController> controllers = new ArrayList<>();
        for (Class type : classes) {
            if (!ResourceController.class.isAssignableFrom(type)) continue;
            if (new ResourceCapabilityFilter(type).isExcluded(serverVersion, excludedCapabilities)) continue;
            try {
                controllers.add((ResourceController) type.getDeclaredConstructor().newInstance());
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to create " + type.getName(), e);
            }
        }
        return controllers;
    }
}
