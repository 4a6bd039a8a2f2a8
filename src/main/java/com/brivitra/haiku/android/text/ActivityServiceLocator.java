/*
 * Finds the object that serves a fragment as its listener, callback or host: the fragment's target
 * fragment, then each parent fragment from the nearest outwards, then the activity it is attached
 * to. The first of them that implements the asked type wins. A required lookup that finds none
 * throws; an optional one returns null. Also creates fragments by class name for the activity's
 * fragment manager and clears or hides what that manager shows.
 */
package com.brivitra.haiku.android.text;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class ActivityServiceLocator {

    private ActivityServiceLocator() {
    }

    public static <T> T getService(Fragment fragment, Class<T> type, boolean required) {
        Fragment target = fragment.getTargetFragment();
        if (type.isInstance(target)) {
            return type.cast(target);
        }
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        FragmentActivity activity = fragment.getActivity();
        if (type.isInstance(activity)) {
            return type.cast(activity);
        }
        if (required) {
            throw new IllegalStateException(fragment.getClass().getName() + " has no host implementing " + type.getName());
        }
        return null;
    }

    public static <T> T getService(Fragment fragment, Class<T> type) {
        return getService(fragment, type, true);
    }

    public static <T> T locate(Fragment fragment, Class<T> type, boolean required) {
        return getService(fragment, type, required);
    }

    public static <T> T locate(Fragment fragment, Class<T> type) {
        return getService(fragment, type, true);
    }

    public static <T> T get(Fragment fragment, Class<T> type) {
        return getService(fragment, type, true);
    }

    public static <T> T find(Fragment fragment, Class<T> type, boolean required) {
        return getService(fragment, type, required);
    }

    public static <T> T findCallback(Fragment fragment, Class<T> type) {
        return getService(fragment, type, false);
    }

    public static <T> T findHost(Fragment fragment, Class<T> type, boolean required) {
        return getService(fragment, type, required);
    }

    public static <T> T findListener(Fragment fragment, Class<T> type, boolean required) {
        return getService(fragment, type, required);
    }

    public static <T> T findService(Fragment fragment, Class<T> type) {
        return getService(fragment, type, true);
    }

    public static <T> T resolve(Fragment fragment, Class<T> type, boolean required) {
        return getService(fragment, type, required);
    }

    public static <T> T require(Fragment fragment, Class<T> type) {
        return getService(fragment, type, true);
    }

    public static <T> T requireService(Fragment fragment, Class<T> type) {
        return getService(fragment, type, true);
    }

    public static <T> T getListener(Fragment fragment, Class<T> type) {
        return getService(fragment, type, true);
    }

    public static <T> T findAncestor(Fragment fragment, Class<T> type) {
        return getService(fragment, type, false);
    }

    public static <T> T findParentHost(Fragment fragment, Class<T> type) {
        return getService(fragment, type, false);
    }

    public static <T> T locateOrRegister(Fragment fragment, Class<T> type, boolean required) {
        return getService(fragment, type, required);
    }

    /**
     * Creates the named fragment through the activity's fragment factory and gives it the arguments.
     */
    public static Fragment instantiateFragment(FragmentActivity activity, String className, Bundle arguments) {
        Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), className);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static Fragment instantiate(FragmentActivity activity, String className, Bundle arguments) {
        return instantiateFragment(activity, className, arguments);
    }

    public static Fragment create(FragmentActivity activity, String className, Bundle arguments) {
        return instantiateFragment(activity, className, arguments);
    }

    /**
     * Pops every entry of the manager's back stack; immediate pops them before returning.
     */
    public static void clearBackStack(FragmentManager manager, boolean immediate) {
        if (manager.getBackStackEntryCount() == 0) {
            return;
        }
        int first = manager.getBackStackEntryAt(0).getId();
        if (immediate) {
            manager.popBackStackImmediate(first, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            manager.popBackStack(first, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Dismisses every dialog fragment the manager shows (the loading dialogs among them).
     */
    public static void hideLoading(FragmentManager manager, boolean allowStateLoss) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                if (allowStateLoss) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                } else {
                    ((DialogFragment) fragment).dismiss();
                }
            }
        }
    }
}
