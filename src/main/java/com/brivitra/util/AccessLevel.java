/*
 * How far the user may use a feature or security point: enabled, shown but disabled, or not
 * available at all.
 */
package com.brivitra.util;

public enum AccessLevel {
    Enabled,
    Disabled,
    Unavailable
}
