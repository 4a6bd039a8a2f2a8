/*
 * Answers how far the user may use a security point.
 */
package com.brivitra.util;

public interface SecurityPointProvider {
    AccessLevel getAccessibility(SecurityPoint securityPoint);
}
