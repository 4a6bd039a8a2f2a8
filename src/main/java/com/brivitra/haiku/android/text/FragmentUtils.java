/*
 * Fragment helpers: the callback a fragment reports to (found as ActivityServiceLocator finds a
 * fragment's listener), creating a fragment by class name, and setting a fragment's arguments.
 */
package com.brivitra.haiku.android.text;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class FragmentUtils {
    private FragmentUtils() {
    }

    public static <T> T getCallback(Fragment fragment, Class<T> type) {
        return ActivityServiceLocator.getService(fragment, type);
    }

    public static Fragment instantiate(FragmentActivity activity, String className, Bundle arguments) {
        return ActivityServiceLocator.instantiate(activity, className, arguments);
    }

    public static void setArguments(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
    }
}
