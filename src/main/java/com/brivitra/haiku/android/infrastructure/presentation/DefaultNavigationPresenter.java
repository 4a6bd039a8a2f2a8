/*
 * The Presenter of a HaikuActivity: an entry's screen is the fragment that the feature registered
 * for its menu entry (MenuEntry.getDetails). Showing it makes it the current entry; back pops the
 * fragment back stack while there is one, and popping an entry shown onto it makes the entry it was
 * shown over current again.
 */
package com.brivitra.haiku.android.infrastructure.presentation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.fragments.FragmentRequest;
import com.brivitra.haiku.android.infrastructure.fragments.Host;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each entry by building a FragmentRequest for the fragment class named by its menu entry's
 * details, which is either pushed over the current screen or set as the content. It then selects
 * the entry and presents it to the listeners. backEntries records, for each push made here, the
 * entry that was current before it, so back presses can restore those entries in reverse order.
 * Only the current entry's name is saved with the activity.
 */
public class DefaultNavigationPresenter implements Presenter {
    private static final String STATE_CURRENT_ENTRY = "DefaultNavigationPresenter.CurrentEntry";

    private final FragmentManager fragmentManager;
    private final Host host;
    private final List<NavigationPresenterListener> listeners = new ArrayList<>();
    private NavigationEntry currentEntry;
    /**
     * Holds one entry per push made by showContentEntry, with the latest push at the end. It is
     * not saved, so after a restore, back presses pop fragments without changing the current
     * entry.
     */
    private final List<NavigationEntry> backEntries = new ArrayList<>();

    public DefaultNavigationPresenter(FragmentManager fragmentManager, Host host) {
        this.fragmentManager = fragmentManager;
        this.host = host;
    }

    @Override
    public void addListener(NavigationPresenterListener listener) {
        listeners.add(listener);
    }

    @Override
    public NavigationEntry getCurrentEntry() {
        return currentEntry;
    }

    @Override
    public boolean showEntry(NavigationEntry entry) {
        return showEntryWithBundle(entry, null);
    }

    @Override
    public boolean showEntryWithBundle(NavigationEntry entry, Bundle bundle) {
        return showContentEntry(entry, bundle, false);
    }

    @Override
    public boolean showContentEntry(NavigationEntry entry, Bundle bundle, Boolean addToBackStack) {
        // Returns false and changes nothing when the entry has no menu entry, no details or no
        // fragment class.
        NavigationDetails details = entry.getMenuEntry() != null ? entry.getMenuEntry().getDetails() : null;
        if (details == null || details.getFragmentClass() == null) {
            return false;
        }
        FragmentRequest<? extends Fragment> request = new FragmentRequest<>(details.getFragmentClass(), host);
        request.setBundle(bundle);
        if (Boolean.TRUE.equals(addToBackStack)) {
            // currentEntry may still be null here. Popping that null later leaves the current
            // entry as it is, because select ignores null.
            backEntries.add(currentEntry);
            request.push();
        } else {
            // Setting the content pops the whole back stack, so the entries pushed onto it go too.
            backEntries.clear();
            request.setAsContent();
        }
        // select runs before present, so listeners learn of the change before the presentation.
        // Showing the current entry again only presents it, because select skips an equal entry.
        select(entry);
        present(entry);
        return true;
    }

    @Override
    public void present(NavigationEntry entry) {
        for (NavigationPresenterListener listener : listeners) {
            listener.onEntryPresented(entry);
        }
    }

    @Override
    public void select(NavigationEntry entry) {
        if (entry == null || entry.equals(currentEntry)) {
            return;
        }
        currentEntry = entry;
        for (NavigationPresenterListener listener : listeners) {
            listener.onEntryChanged(entry);
        }
    }

    @Override
    public boolean handlesBackPress() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            if (!backEntries.isEmpty()) {
                // For example, content A, then push B, then push C leaves backEntries as [A, B].
                // The first back pops C and selects B, and the second pops B and selects A.
                select(backEntries.remove(backEntries.size() - 1));
            }
            return true;
        }
        return false;
    }

    @Override
    public void saveState(Bundle outState) {
        // With no current menu entry nothing is written, and restoreState then leaves currentEntry
        // untouched.
        if (currentEntry != null && currentEntry.getMenuEntry() != null) {
            outState.putString(STATE_CURRENT_ENTRY, currentEntry.getMenuEntry().name());
        }
    }

    @Override
    public void restoreState(Bundle savedState) {
        String name = savedState.getString(STATE_CURRENT_ENTRY);
        if (name != null) {
            // The restored entry is only set; listeners are not told of it.
            currentEntry = new NavigationEntry(MenuEntry.valueOf(name));
        }
    }
}
