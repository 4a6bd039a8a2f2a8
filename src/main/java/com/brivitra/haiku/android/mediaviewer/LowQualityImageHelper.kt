package com.brivitra.haiku.android.mediaviewer

import android.content.Context
import androidx.fragment.app.Fragment

/** Carries out the low quality hint's action: the hint is not shown again. */
class LowQualityImageHelper private constructor() {
    companion object {
        @JvmStatic
        fun handleSnackbarAction(fragment: Fragment) {
            val context = fragment.context ?: return
            context.getSharedPreferences(LowQualitySnackbar.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(LowQualitySnackbar.HINT_OFF, true).apply()
        }
    }
}
