package com.brivitra.rover.printerselection;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Closes a printer screen a host added to its own child fragments under the given tag. */
public final class PrinterFragments {
    private PrinterFragments() {
    }

    public static void removeFragment(Fragment host, String tag) {
        if (!host.isAdded()) {
            return;
        }
        FragmentManager manager = host.getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
