/*
 * A screen that shows other screens inside itself, in one frame, through its child fragment
 * manager. showFragment with root true makes the fragment the bottom of the container's stack
 * (everything shown before is dropped); otherwise the fragment replaces the shown one and back
 * returns to it. Overlays go on top of the shown fragment without replacing it. Back goes first to
 * the shown fragment when it handles back itself, then pops the container's own stack. Each back
 * stack entry is named by the fragment's tag (callers use the class name), so a caller can pop to
 * a given screen.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

public class FragmentContainer<T, Host> extends BaseFragment<T, Host> implements BackPressHandler {

    public int getContainerViewId() {
        return ViewIds.fragment_container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(getContainerViewId());
        setContentView(frame);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showContent();
        return view;
    }

    /**
     * The fragment the container shows now, or null.
     */
    public Fragment getShownFragment() {
        return getChildFragmentManager().findFragmentById(getContainerViewId());
    }

    public boolean containsFragment(Class<? extends Fragment> fragmentClass) {
        return fragmentClass.isInstance(getShownFragment());
    }

    private Fragment create(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        Fragment fragment = getChildFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), fragmentClass.getName());
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * @param root true to drop every screen shown before and show this one as the first;
     *             false to show it over the current one, which back returns to.
     */
    public <F extends Fragment> F showFragment(Class<F> fragmentClass, Bundle arguments, String tag, boolean root) {
        FragmentManager manager = getChildFragmentManager();
        if (root && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment fragment = create(fragmentClass, arguments);
        FragmentTransaction transaction = manager.beginTransaction().replace(getContainerViewId(), fragment, tag);
        if (!root) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
        return fragmentClass.cast(fragment);
    }

    /** Shows the fragment over the current one, which back returns to (as root false). */
    public <F extends Fragment> F showFragment(Class<F> fragmentClass, Bundle arguments, String tag) {
        return showFragment(fragmentClass, arguments, tag, false);
    }

    public <F extends Fragment> F showFragment(Class<F> fragmentClass, Bundle arguments) {
        return showFragment(fragmentClass, arguments, fragmentClass.getName(), true);
    }

    public <F extends Fragment> F replaceFragment(Class<F> fragmentClass, Bundle arguments, String tag, boolean root) {
        return showFragment(fragmentClass, arguments, tag, root);
    }

    /**
     * Shows the fragment over the current one, which back returns to (a root fragment is not
     * added to the back stack, as with showFragment); a target gets the result under the request
     * code.
     */
    public <F extends Fragment> F pushFragment(Class<F> fragmentClass, Bundle arguments, Fragment target, int requestCode,
                                               String tag, boolean root, boolean animate) {
        return push(fragmentClass, arguments, target, requestCode, tag, !root, animate);
    }

    private <F extends Fragment> F push(Class<F> fragmentClass, Bundle arguments, Fragment target, int requestCode,
                                        String tag, boolean addToBackStack, boolean animate) {
        Fragment fragment = create(fragmentClass, arguments);
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        transaction.replace(getContainerViewId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
        return fragmentClass.cast(fragment);
    }

    public <F extends Fragment> F pushFragment(Class<F> fragmentClass, Bundle arguments, String tag, boolean animate) {
        return push(fragmentClass, arguments, null, 0, tag, true, animate);
    }

    public <F extends Fragment> F pushFragment(Class<F> fragmentClass, Bundle arguments, String tag) {
        return push(fragmentClass, arguments, null, 0, tag, true, true);
    }

    public <F extends Fragment> F pushFragmentForResult(Class<F> fragmentClass, Bundle arguments, Fragment target, int requestCode,
                                                        String tag, boolean root, boolean animate) {
        return pushFragment(fragmentClass, arguments, target, requestCode, tag, root, animate);
    }

    /** Shows the fragment as the container's child; a root child is not added to the back stack. */
    public <F extends Fragment> F showChildFragment(Class<F> fragmentClass, Bundle arguments, String tag, boolean root) {
        return push(fragmentClass, arguments, null, 0, tag, !root, false);
    }

    public <F extends Fragment> F showChildFragment(Class<F> fragmentClass, Bundle arguments, String tag, boolean addToBackStack, boolean animate) {
        return push(fragmentClass, arguments, null, 0, tag, addToBackStack, animate);
    }

    /**
     * Adds the fragment on top of the shown one, which stays; back removes the overlay.
     */
    public <F extends Fragment> F showOverlayFragment(Class<F> fragmentClass, Bundle arguments, String tag) {
        return addFragment(fragmentClass, arguments, tag, true);
    }

    /** Adds the fragment over the shown one, which stays; with the back stack, back removes it. */
    public <F extends Fragment> F addFragment(Class<F> fragmentClass, Bundle arguments, String tag, boolean addToBackStack) {
        Fragment fragment = create(fragmentClass, arguments);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .add(getContainerViewId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
        return fragmentClass.cast(fragment);
    }

    /**
     * Removes the shown fragment and empties the container's stack.
     */
    public void clearContent() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment shown = getShownFragment();
        if (shown != null) {
            manager.beginTransaction().remove(shown).commitNow();
        }
    }

    @Override
    public boolean onBackPressed() {
        Fragment shown = getShownFragment();
        if (shown instanceof BackPressHandler && ((BackPressHandler) shown).onBackPressed()) {
            return true;
        }
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            return true;
        }
        return false;
    }
}
