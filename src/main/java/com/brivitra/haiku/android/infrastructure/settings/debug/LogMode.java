/*
 * The debug mode a debug build runs in, as chosen in its debug preferences; release builds run
 * in None. In OnChange the patient scan state is logged and shown in a status toast at each change.
 */
package com.brivitra.haiku.android.infrastructure.settings.debug;

public enum LogMode {
    None,
    OnChange
}
