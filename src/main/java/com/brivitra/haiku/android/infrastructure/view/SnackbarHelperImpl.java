/*
 * The snackbar maker of an activity: every snackbar goes onto the root view it was given (the
 * coordinator layout, or the activity's own root when it has none). The caller shows it.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelperImpl implements SnackbarHelper {
    private final View rootView;

    public SnackbarHelperImpl(Context context, View rootView) {
        this.rootView = rootView;
    }

    @Override
    public Snackbar makeSnackbar(CharSequence message, int duration) {
        return Snackbar.make(rootView, message, duration);
    }

    @Override
    public Snackbar makeSnackbarWithAction(CharSequence message, int duration, CharSequence actionText, View.OnClickListener clickListener) {
        return makeSnackbar(message, duration).setAction(actionText, clickListener);
    }
}
