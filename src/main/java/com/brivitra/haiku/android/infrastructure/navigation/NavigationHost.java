/*
 * An activity that carries out navigation events and tells listeners which entry it shows.
 */
package com.brivitra.haiku.android.infrastructure.navigation;

import com.brivitra.haiku.android.infrastructure.NavigationEntry;

public interface NavigationHost {
    void handleNavigation(NavigationEvent event);

    void addNavigationListener(Listener listener);

    interface Listener {
        void onNavigationEntryChanged(NavigationEntry entry);
    }
}
