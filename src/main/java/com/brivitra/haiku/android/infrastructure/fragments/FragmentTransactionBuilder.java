/*
 * Builds the showing of one fragment class in a container: the caller's Callback sets the
 * fragment's arguments and tag on the builder, and commit puts a new fragment of that class,
 * with those arguments, into the container under that tag (the class name when none is set).
 */
package com.brivitra.haiku.android.infrastructure.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentTransactionBuilder<T extends Fragment> {

    public interface Callback<T extends Fragment> {
        void onTransaction(FragmentTransactionBuilder<T> transaction);
    }

    private final FragmentManager manager;
    private final int containerId;
    private final Class<T> fragmentClass;
    private Bundle arguments;
    private String tag;

    public FragmentTransactionBuilder(FragmentManager manager, int containerId, Class<T> fragmentClass) {
        this.manager = manager;
        this.containerId = containerId;
        this.fragmentClass = fragmentClass;
    }

    public FragmentTransactionBuilder<T> setArguments(Bundle arguments) {
        this.arguments = arguments;
        return this;
    }

    public FragmentTransactionBuilder<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public T commit() {
        T fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + fragmentClass.getName(), e);
        }
        fragment.setArguments(arguments);
        manager.beginTransaction()
                .replace(containerId, fragment, tag != null ? tag : fragmentClass.getName())
                .commit();
        return fragment;
    }
}
