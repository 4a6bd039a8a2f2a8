/*
 * Where an activity's fragment requests land: setContent makes the requested fragment the screen's
 * content (dropping what was pushed before), push shows it over the current one so back returns.
 */
package com.brivitra.haiku.android.infrastructure.fragments;

import androidx.fragment.app.Fragment;

public interface Host {
    <F extends Fragment> F setContent(FragmentRequest<F> request);

    <F extends Fragment> F push(FragmentRequest<F> request);
}
