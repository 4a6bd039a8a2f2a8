/*
 * The Host of an activity's content frame: fragments are created from the request's class and
 * arguments and placed in the frame with the support fragment manager. Content replaces the frame
 * after the back stack is emptied; a pushed fragment goes onto the back stack under its tag.
 */
package com.brivitra.haiku.android.infrastructure.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportFragmentNavigator implements Host {
    private final FragmentManager fragmentManager;
    private final int containerId;

    public SupportFragmentNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    private <F extends Fragment> F create(FragmentRequest<F> request) {
        Fragment fragment = fragmentManager.getFragmentFactory()
                .instantiate(request.getFragmentClass().getClassLoader(), request.getFragmentClass().getName());
        if (request.getBundle() != null) {
            fragment.setArguments(request.getBundle());
        }
        return request.getFragmentClass().cast(fragment);
    }

    @Override
    public <F extends Fragment> F setContent(FragmentRequest<F> request) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        F fragment = create(request);
        fragmentManager.beginTransaction().replace(containerId, fragment, request.getTag()).commit();
        return fragment;
    }

    @Override
    public <F extends Fragment> F push(FragmentRequest<F> request) {
        F fragment = create(request);
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, request.getTag());
        transaction.addToBackStack(request.getTag());
        transaction.commit();
        return fragment;
    }
}
