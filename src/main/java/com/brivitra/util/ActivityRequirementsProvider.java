/*
 * Answers how far the user may use an activity guarded by a security point.
 */
package com.brivitra.util;

public interface ActivityRequirementsProvider {
    AccessLevel getAccessibility(SecurityPoint securityPoint);
}
