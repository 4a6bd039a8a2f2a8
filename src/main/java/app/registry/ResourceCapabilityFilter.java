/*
 * Pairs a resource controller class with its capability and decides, from a server version and a
 * set of switched-off capability values, whether that resource is left out.
 */
package app.registry;

import app.capabilities.ResourceCapabilities;
import com.brivitra.switchboard.resources.messaging.ResourceController;
import com.brivitra.util.Capability;
import com.brivitra.util.VersionUtils;

import java.util.Set;

class ResourceCapabilityFilter {
    final Class<? extends ResourceController> resourceClass;
    final Capability capability;
    public static final UnrestrictedFilter defaultInstance = new UnrestrictedFilter();

    public ResourceCapabilityFilter(Class<? extends ResourceController> resourceClass) {
        this.resourceClass = resourceClass;
        this.capability = ResourceCapabilities.lookup.capabilityOf(resourceClass);
    }

    // Excluded when the capability is switched off or needs a newer server version.
    public boolean isExcluded(String version, Set<String> excludedCapabilities) {
        // && binds tighter than ||, so a listed capability value excludes the resource whatever
        // the version, and a null required version skips the version check.
        return excludedCapabilities.contains(this.capability.getValue()) || this.capability.getVersion() != null && VersionUtils.isNewerVersion(version, this.capability.getVersion());
    }
}
