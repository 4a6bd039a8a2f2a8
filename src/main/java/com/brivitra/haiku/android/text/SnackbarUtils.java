/*
 * Shows a snackbar a screen has made (for example through its SnackbarHelper).
 */
package com.brivitra.haiku.android.text;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarUtils {
    private SnackbarUtils() {
    }

    public static void show(Activity activity, Snackbar snackbar) {
        if (snackbar != null && activity != null && !activity.isFinishing())
            snackbar.show();
    }
}
