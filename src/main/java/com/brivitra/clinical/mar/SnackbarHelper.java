/*
 * Manages one snackbar for a MarActionHandler. showSnackbar shows the snackbar while the owner
 * reports its action as enabled and dismisses it otherwise. On first use the snackbar is built
 * with the owner's label and background tint. The cached snackbar is cleared both when it is
 * dismissed and when dismissSnackbar runs, so the next show builds a new one.
 */
package com.brivitra.clinical.mar;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import app.core.graphics.ColorUtils;

/**
 * Creates, shows and hides a Snackbar on behalf of its owner.
 */
public final class SnackbarHelper {
    private final MarActionHandler owner;
    private Snackbar snackbar;

    /** Creates the snackbar and keeps it until it is dismissed */
    private Snackbar createSnackbar(View parentView) {
        final Snackbar snackbarLocal = Snackbar.make(parentView, owner.getActionLabel(),
            Snackbar.LENGTH_LONG);
        final int backgroundColor =
            ColorUtils.getColor(snackbarLocal.getContext(),
                MarColorIds.SNACKBAR_BACKGROUND);
        final View view = snackbarLocal.getView();
        // SRC_ATOP tints the existing background drawable, so the snackbar keeps its shape and
        // takes the configured color.
        view.getBackground().setColorFilter(
            new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP));
        // Tapping the action hands the tapped view on to the owner.
        snackbarLocal.setAction(MarStrings.SNACKBAR_ACTION, new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SnackbarHelper.getOwner(SnackbarHelper.this).onActionClick(it);
            }
        });
        // Clearing the field on any dismissal of the snackbar it still holds, including a timeout
        // after LENGTH_LONG, makes the next showSnackbar build a fresh snackbar instead of
        // reshowing a dismissed one.
        snackbarLocal.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                if (SnackbarHelper.this.snackbar == snackbarLocal) {
                    SnackbarHelper.this.snackbar = (Snackbar) null;
                }
            }
        });
        Snackbar it = snackbarLocal;
        this.snackbar = it;
        return this.snackbar;
    }

    /**
     * Dismisses the snackbar if it currently exists
     */
    public final void dismissSnackbar() {
        Snackbar current = this.snackbar;
        if (current != null) {
            current.dismiss();
        }

        // The field is cleared even when it was already null, so the call can be made in any
        // state.
        this.snackbar = (Snackbar) null;
    }

    /**
     * Shows the snackbar if it should be shown, otherwise it is dismissed
     *
     * @param parentView the parent view to display the snackbar inside
     */
    public final void showSnackbar(View parentView) {
        if (owner.isActionEnabled()) {
            Snackbar current = this.snackbar;
            // An existing snackbar is shown again rather than replaced, so each helper keeps one
            // snackbar.
            if (current == null) {
                this.createSnackbar(parentView).show();
            } else {
                current.show();
            }
        } else {
            this.dismissSnackbar();
        }
    }

    public SnackbarHelper(MarActionHandler owner) {
        this.owner = owner;
    }

    /**
     * Static access to the owner, used by the action listener in createSnackbar.
     */
    public static final MarActionHandler getOwner(SnackbarHelper ownerParam) {
        return ownerParam.owner;
    }

    /**
     * Replaces the cached snackbar directly, without dismissing the one it replaces.
     */
    public static final void setSnackbar(SnackbarHelper ownerParam, Snackbar temp) {
        ownerParam.snackbar = temp;
    }
}
