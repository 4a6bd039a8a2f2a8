/*
 * When a route finishes, runs the stored NavigationEvent on the value that fragment.getActivity() returns;
 * the int argument is ignored.
 */
package com.brivitra.clinical.brain.workflow;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

public final class NavigationEventCallback implements FragmentRouteCallback {
    private final NavigationEvent navigationEvent;

    public NavigationEventCallback(NavigationEvent navigationEvent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(navigationEvent, "navigationEvent");
        this.navigationEvent = navigationEvent;
    }

    @Override
    public void apply(Fragment fragment, int requestCode) {
        // The fragment is passed to Intrinsics.checkNotNullParameter under the name "owner" before navigation starts.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "owner");
        this.navigationEvent.navigate(fragment.getActivity());
    }
}
