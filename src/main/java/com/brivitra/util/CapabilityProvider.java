/*
 * Tells which capabilities the server has.
 */
package com.brivitra.util;

public interface CapabilityProvider {
    boolean hasCapability(Capability capability);
}
