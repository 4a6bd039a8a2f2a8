/*
 * Holds the debug mode the app runs in for the whole process; the launcher sets it at start from
 * the debug preferences (None outside debug builds).
 */
package com.brivitra.haiku.android.infrastructure.settings.debug

class DebugSettings private constructor() {
    var mode: LogMode = LogMode.None

    companion object {
        private val instance = DebugSettings()

        fun getInstance(): DebugSettings = instance
    }
}
