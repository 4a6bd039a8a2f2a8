/*
 * Holds the debug mode the app runs in for the whole process; the launcher sets it at start from
 * the debug preferences (None outside debug builds).
 */
package com.brivitra.haiku.android.infrastructure.settings.debug

class DebugModeRegistry private constructor() {
    var mode: DebugMode = DebugMode.None

    companion object {
        private val instance = DebugModeRegistry()

        fun getInstance(): DebugModeRegistry = instance
    }
}
