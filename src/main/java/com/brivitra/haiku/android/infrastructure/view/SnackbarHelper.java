/*
 * Makes snackbars for a screen, attached to its coordinator layout so they sit above the floating
 * button and the bottom sheet.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public interface SnackbarHelper {
    Snackbar makeSnackbar(CharSequence message, int duration);

    Snackbar makeSnackbarWithAction(CharSequence message, int duration, CharSequence actionText, View.OnClickListener clickListener);

    /** Makes the snackbar and shows it at once. */
    default Snackbar showSnackbar(CharSequence message, int duration) {
        Snackbar snackbar = makeSnackbar(message, duration);
        snackbar.show();
        return snackbar;
    }

    /** Makes the snackbar with its action and shows it at once. */
    default Snackbar showSnackbar(CharSequence message, int duration, CharSequence actionText, View.OnClickListener clickListener) {
        Snackbar snackbar = makeSnackbarWithAction(message, duration, actionText, clickListener);
        snackbar.show();
        return snackbar;
    }

    default Snackbar showWithAction(CharSequence message, int duration, CharSequence actionText, View.OnClickListener clickListener) {
        return showSnackbar(message, duration, actionText, clickListener);
    }

    /** Makes the snackbar and shows it at once. */
    default Snackbar show(CharSequence message, int duration) {
        Snackbar snackbar = makeSnackbar(message, duration);
        snackbar.show();
        return snackbar;
    }
}
