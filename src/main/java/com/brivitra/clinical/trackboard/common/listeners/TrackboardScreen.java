/*
 * State a trackboard screen exposes to shared code: its list, empty message, subtitle, selected
 * count, and the one Snackbar it tracks.
 */
package com.brivitra.clinical.trackboard.common.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

public interface TrackboardScreen {
    String getEmptyMessage();

    RecyclerView getRecyclerView();

    Integer getSelectedCount();

    Snackbar getSnackbar();

    String getSubtitle();

    boolean isSnackbarShown();

    void setSnackbar(Snackbar snackbar);
}
