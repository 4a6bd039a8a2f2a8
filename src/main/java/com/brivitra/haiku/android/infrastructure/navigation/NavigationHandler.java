/*
 * An activity that takes menu selections: a selected entry (with its extras) is navigated to, and
 * the entry shown now can be asked for.
 */
package com.brivitra.haiku.android.infrastructure.navigation;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.NavigationEntry;

public interface NavigationHandler {
    void onMenuEntrySelected(NavigationEntry entry, Bundle bundle);

    NavigationEntry getCurrentEntry();
}
