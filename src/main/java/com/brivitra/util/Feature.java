/*
 * A feature the server switches on by a setting (Feature_<key>) or by its version.
 */
package com.brivitra.util;

public interface Feature {
    String getKey();

    // The first server version that has the feature; null when only the setting switches it on.
    String getMinimumServerVersion();
}
