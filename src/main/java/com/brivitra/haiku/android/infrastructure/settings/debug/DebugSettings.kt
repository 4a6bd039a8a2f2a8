/*
 * Holds the debug mode the app runs in for the whole process; the launcher sets it at start from
 * the debug preferences (None outside debug builds). setup adds the debug mode choice to the
 * settings screen's internal testing group, showing the stored mode and applying a new one at once.
 */
package com.brivitra.haiku.android.infrastructure.settings.debug

import android.content.SharedPreferences
import android.preference.ListPreference
import android.preference.PreferenceGroup
import com.brivitra.haiku.android.R

class DebugSettings private constructor() {
    var mode: LogMode = LogMode.None

    companion object {
        private val instance = DebugSettings()

        fun getInstance(): DebugSettings = instance

        @JvmStatic
        fun setup(group: PreferenceGroup, prefs: SharedPreferences) {
            val names = LogMode.values().map { it.name }.toTypedArray<CharSequence>()
            val modePreference = ListPreference(group.context)
            modePreference.key = "prefDebugMode"
            modePreference.setTitle(R.string.prefDebugMode)
            modePreference.entries = names
            modePreference.entryValues = names
            group.addPreference(modePreference)
            modePreference.value = DebugPreferences.readMode(prefs).name
            modePreference.summary = modePreference.value
            modePreference.setOnPreferenceChangeListener { preference, newValue ->
                instance.mode = LogMode.valueOf(newValue as String)
                preference.summary = newValue
                true
            }
        }
    }
}
