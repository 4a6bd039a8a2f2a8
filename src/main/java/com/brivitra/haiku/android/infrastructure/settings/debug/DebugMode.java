/*
 * The debug mode a debug build runs in, as chosen in its debug preferences; release builds run
 * in None.
 */
package com.brivitra.haiku.android.infrastructure.settings.debug;

public enum DebugMode {
    None
}
