/*
 * The filter that never leaves a resource out, whatever the server's version and capabilities.
 */
package app.registry;

import com.brivitra.switchboard.resources.messaging.ResourceController;

import java.util.Set;

class UnrestrictedFilter extends ResourceCapabilityFilter {
    UnrestrictedFilter() {
        super(ResourceController.class);
    }

    @Override
    public boolean isExcluded(String version, Set<String> excludedCapabilities) {
        return false;
    }
}
