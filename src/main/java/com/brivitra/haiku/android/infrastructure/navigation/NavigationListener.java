/*
 * A fragment that takes part in navigation: its activity offers each navigation request to the
 * resumed listeners first (one that returns true claims it), and tells all of them of the change.
 */
package com.brivitra.haiku.android.infrastructure.navigation;

public interface NavigationListener {
    boolean onNavigationChangeRequested(NavigationEvent event);

    void onNavigationChange(NavigationEvent event);
}
