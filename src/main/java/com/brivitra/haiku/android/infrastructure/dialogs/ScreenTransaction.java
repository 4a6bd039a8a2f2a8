/*
 * A request to show a screen's fragment, as an Action configures it: the fragment's arguments
 * (its content) and its tag. FragmentRequest is the one the activities make.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.fragments.FragmentRequest;

public interface ScreenTransaction<F extends Fragment> {
    void setContent(Bundle content);

    void setTag(String tag);

    interface Action<F extends Fragment> extends FragmentRequest.Configurer<F> {
        void apply(ScreenTransaction<F> transaction);

        @Override
        default void configure(FragmentRequest<F> request) {
            apply(request);
        }
    }
}
