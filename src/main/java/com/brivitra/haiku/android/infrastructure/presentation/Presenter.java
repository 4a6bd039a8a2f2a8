/*
 * Shows an activity's navigation entries: it puts an entry's screen into the content, keeps which
 * entry is current (saved and restored with the activity), takes back presses it can undo, and
 * tells its listeners.
 */
package com.brivitra.haiku.android.infrastructure.presentation;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.NavigationEntry;

public interface Presenter {
    void addListener(NavigationPresenterListener listener);

    NavigationEntry getCurrentEntry();

    boolean showEntry(NavigationEntry entry);

    boolean showEntryWithBundle(NavigationEntry entry, Bundle bundle);

    /**
     * @param addToBackStack true to push the screen over the current one; false or null to make
     *                       it the content.
     */
    boolean showContentEntry(NavigationEntry entry, Bundle bundle, Boolean addToBackStack);

    void present(NavigationEntry entry);

    void select(NavigationEntry entry);

    /**
     * @return true when the presenter went back itself.
     */
    boolean handlesBackPress();

    void saveState(Bundle outState);

    void restoreState(Bundle savedState);
}
