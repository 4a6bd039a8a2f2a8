/*
 * When a route finishes, runs the stored NavigationEvent on the value that fragment.j0() returns;
 * the int argument is ignored.
 */
package com.brivitra.clinical.brain.workflow;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

public final class NavigationEventCallback implements FragmentRouteCallback {
    private final NavigationEvent navigationEvent;

    public NavigationEventCallback(NavigationEvent navigationEvent) {
        g.h0.d.j.d(navigationEvent, "navigationEvent");
        this.navigationEvent = navigationEvent;
    }

    @Override
    public void apply(Fragment fragment, int requestCode) {
        // The fragment is passed to g.h0.d.j.d under the name "owner" before navigation starts.
        g.h0.d.j.d(fragment, "owner");
        this.navigationEvent.navigate(fragment.j0());
    }
}
