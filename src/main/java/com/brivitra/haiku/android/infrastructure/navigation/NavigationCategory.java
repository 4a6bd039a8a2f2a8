/*
 * Whether a navigation entry's screen works inside an open patient's chart or for the user alone.
 */
package com.brivitra.haiku.android.infrastructure.navigation;

public enum NavigationCategory {
    Patient,
    User
}
