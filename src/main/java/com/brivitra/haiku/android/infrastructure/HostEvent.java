/*
 * The app-wide events a screen can subscribe to through CollectionHost.
 */
package com.brivitra.haiku.android.infrastructure;

public enum HostEvent {
    Logout,
    ToolTip
}
