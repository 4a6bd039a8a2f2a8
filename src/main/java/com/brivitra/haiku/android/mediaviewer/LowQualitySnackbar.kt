/*
 * The hint shown when an image had to be decoded at lower quality: "Shown at lower quality" with
 * the action "Don't show again", which LowQualityImageHelper carries out. The user's choice is kept
 * in the app's preferences.
 */
package com.brivitra.haiku.android.mediaviewer

import android.content.Context
import android.view.View
import com.brivitra.communication.EpicSettings
import com.brivitra.haiku.android.HaikuActivity
import com.brivitra.haiku.android.R
import com.google.android.material.snackbar.Snackbar

class LowQualitySnackbar private constructor() {
    companion object {
        const val PREFERENCES = "mediaviewer"
        const val HINT_OFF = "LowQualityHintOff"

        @JvmStatic
        fun isEnabled(context: Context?, settings: EpicSettings?): Boolean =
            context != null && settings != null &&
                !context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(HINT_OFF, false)

        @JvmStatic
        fun show(activity: HaikuActivity?, action: View.OnClickListener) {
            activity?.snackbarHelper?.showSnackbar(activity.getString(R.string.low_quality_image_hint),
                Snackbar.LENGTH_LONG, activity.getString(R.string.low_quality_image_hint_off), action)
        }
    }
}
