/*
 * Answers how far the user may use an activity guarded by a security point, and whether the
 * server has a capability the activity needs.
 */
package com.brivitra.util;

public interface ActivityRequirementsProvider {
    AccessLevel getAccessibility(SecurityPoint securityPoint);

    boolean hasCapability(Capability capability);
}
