/*
 * The snackbars of a track board screen: after a change, its subtitle with an undo action (which
 * asks the screen for its selected count: that starts the undo); after an undo, its empty message.
 * Each replaces the one shown before.
 */
package com.brivitra.clinical.trackboard.common;

import android.content.Context;
import android.view.View;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.common.listeners.TrackboardScreen;
import com.google.android.material.snackbar.Snackbar;

public final class SnackbarFactory {
    public static final SnackbarFactory INSTANCE = new SnackbarFactory();

    private SnackbarFactory() {
    }

    public Snackbar createSnackbar(Context context, View anchor, final TrackboardScreen screen) {
        dismiss(screen);
        Snackbar snackbar = Snackbar.make(anchor, screen.getSubtitle(), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(context.getString(R.string.undo), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.getSelectedCount();
            }
        });
        snackbar.show();
        return snackbar;
    }

    public Snackbar createUndoSnackbar(Context context, View anchor, TrackboardScreen screen) {
        dismiss(screen);
        Snackbar snackbar = Snackbar.make(anchor, screen.getEmptyMessage(), Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    private static void dismiss(TrackboardScreen screen) {
        if (screen.getSnackbar() != null) {
            screen.getSnackbar().dismiss();
        }
    }
}
