/*
 * Hosts a fixed layout and, once its view exists, recolors every TextView in the view tree to the
 * brain text color. A cache map is cleared when the view is destroyed.
 */
package com.brivitra.clinical.brain;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.haiku.android.HaikuFragment;

import java.util.HashMap;

public final class BrainFragment extends HaikuFragment {
    private HashMap cache;

    @Override
    protected int getLayoutId() {
        return BrainLayoutIds.brain_fragment;
    }

    /**
     * Walks the tree depth first. A TextView is recolored and not searched further, any other
     * ViewGroup is recursed into, and all other views are skipped.
     */
    private final void tintTextViews(ViewGroup root) {
        int count = root.getChildCount();

        for (int i = 0; i < count; ++i) {
            View childView = root.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTextColor(this.getResources().getColor(BrainColorIds.brain_text));
            } else if (childView instanceof ViewGroup) {
                this.tintTextViews((ViewGroup) childView);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup vg;
        // A root that is not a ViewGroup is left untinted, even if that root is itself a TextView.
        if (view instanceof ViewGroup) {
            vg = (ViewGroup) view;
        } else {
            vg = null;
        }

        ViewGroup viewGroup = vg;
        if (vg != null) {
            this.tintTextViews(viewGroup);
        }

    }

    /**
     * Does nothing while the map is null.
     */
    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
