/*
 * How a screen shows a fragment (BaseMenuActivity.showFragment): the factory that makes it (else
 * its class's no-argument constructor) and the callback told once it is made. A Callback fills in
 * the config before the fragment is made.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import androidx.fragment.app.Fragment;

public class FragmentConfig<F extends Fragment> {

    public interface Callback<F extends Fragment> {
        void configure(FragmentConfig<F> config);
    }

    public interface Factory<F extends Fragment> {
        F create();
    }

    private Factory<F> factory;
    private FragmentNavigator.FragmentCallback<F> callback;

    public Factory<F> getFactory() {
        return factory;
    }

    public void setFactory(Factory<F> factory) {
        this.factory = factory;
    }

    public FragmentNavigator.FragmentCallback<F> getCallback() {
        return callback;
    }

    public void setCallback(FragmentNavigator.FragmentCallback<F> callback) {
        this.callback = callback;
    }
}
