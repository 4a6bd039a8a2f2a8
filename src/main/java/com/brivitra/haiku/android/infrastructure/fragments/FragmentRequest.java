/*
 * A request to show a fragment of a class, with its arguments and tag, through a Host: as the
 * content (setAsContent) or pushed over the current content (push). A Configurer fills in the
 * request before it is carried out.
 */
package com.brivitra.haiku.android.infrastructure.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.dialogs.ScreenTransaction;

public class FragmentRequest<F extends Fragment> implements ScreenTransaction<F> {
    public interface Configurer<F extends Fragment> {
        void configure(FragmentRequest<F> request);
    }

    private final Class<F> fragmentClass;
    private final Host host;
    private Bundle bundle;
    private String tag;

    public FragmentRequest(Class<F> fragmentClass, Host host) {
        this.fragmentClass = fragmentClass;
        this.host = host;
    }

    public Class<F> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void setContent(Bundle content) {
        setBundle(content);
    }

    /**
     * The tag given, or the fragment class's name.
     */
    public String getTag() {
        return tag != null ? tag : fragmentClass.getName();
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    public F setAsContent() {
        return host.setContent(this);
    }

    public F push() {
        return host.push(this);
    }
}
