/*
 * Lays out the PIN pad as a fixed, non-scrolling grid and switches its digit keys on or off as a
 * group. The enabled flag lives in the manager and is applied again after every layout pass, so
 * keys that are created or rebound later match the current state. Only view type 0 (the digit
 * keys) is touched, so the delete key stays usable.
 */
package com.brivitra.haiku.android.authentication.multifactor.pin;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PinPanelLayoutManager extends GridLayoutManager {
    private boolean enabled;

    public PinPanelLayoutManager(Context context, int columns, boolean enabled) {
        super(context, columns);
        this.enabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    private void setButtonsEnabled(boolean enable) {
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            if (getItemViewType(child) == 0)
                child.setEnabled(enable);
        }
    }

    public void disableInput() {
        // Acts only when the flag actually changes, so a repeated call while already disabled
        // skips the walk over the children.
        if (enabled) {
            enabled = false;
            setButtonsEnabled(false);
        }
    }

    public void enableInput() {
        if (!enabled) {
            enabled = true;
            setButtonsEnabled(true);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        setButtonsEnabled(enabled);
    }
}
