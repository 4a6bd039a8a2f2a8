/*
 * A server capability: its value, and the server version that brings it (null when any has it).
 */
package com.brivitra.util;

public interface Capability {
    String getValue();

    String getVersion();
}
