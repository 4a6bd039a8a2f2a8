/*
 * Told by a Presenter when it presents an entry and when the current entry changes.
 */
package com.brivitra.haiku.android.infrastructure.presentation;

import com.brivitra.haiku.android.infrastructure.NavigationEntry;

public interface NavigationPresenterListener {
    void onEntryPresented(NavigationEntry entry);

    void onEntryChanged(NavigationEntry entry);
}
