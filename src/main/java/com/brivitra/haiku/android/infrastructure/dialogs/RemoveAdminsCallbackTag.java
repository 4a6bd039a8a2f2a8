/*
 * A request to attach a fragment to a screen: the Initializer fills in the fragment to show and
 * the tag it is added under, and the screen adds it only when it is not shown yet.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import androidx.fragment.app.Fragment;

public final class RemoveAdminsCallbackTag<F extends Fragment> {
    private F fragment;
    private String tag;

    public interface Initializer<F extends Fragment> {
        void initialize(RemoveAdminsCallbackTag<F> request);
    }

    public F getFragment() {
        return fragment;
    }

    public void setFragment(F fragment) {
        this.fragment = fragment;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
