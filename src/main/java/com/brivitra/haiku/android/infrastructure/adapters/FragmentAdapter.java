/*
 * Shows the pages of a page host: each page is the screen its menu entry's navigation details name,
 * shown through the host's fragment navigator in place of the page shown before, under the page's
 * tag. It remembers which page is displayed.
 */
package com.brivitra.haiku.android.infrastructure.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.haiku.android.infrastructure.PageEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentNavigator;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;

public class FragmentAdapter {
    private final FragmentManager fragmentManager;
    private final FragmentNavigator fragmentNavigator;
    private PageEntry displayedPage;

    public FragmentAdapter(FragmentManager fragmentManager, FragmentNavigator fragmentNavigator) {
        this.fragmentManager = fragmentManager;
        this.fragmentNavigator = fragmentNavigator;
    }

    protected final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    protected final FragmentNavigator getFragmentNavigator() {
        return fragmentNavigator;
    }

    /**
     * The fragment class of the page's screen, or null when no feature registered one for its entry.
     */
    public Class<? extends Fragment> getFragmentClass(PageEntry page) {
        NavigationDetails details = page == null || page.getMenuEntry() == null ? null : page.getMenuEntry().getDetails();
        return details != null ? details.getFragmentClass() : null;
    }

    /**
     * The tag the page's fragment is shown under.
     */
    public String getTag(PageEntry page) {
        return "page:" + page.getMenuEntry().name();
    }

    /**
     * The page's fragment while it is in the fragment manager, otherwise null.
     */
    public Fragment getFragment(PageEntry page) {
        return page == null || page.getMenuEntry() == null ? null : fragmentManager.findFragmentByTag(getTag(page));
    }

    public PageEntry getDisplayedPage() {
        return displayedPage;
    }

    /**
     * Shows the page with the extras as its arguments; false when the page has no screen to show.
     */
    public boolean showPage(PageEntry page, Bundle extras) {
        Class<? extends Fragment> fragmentClass = getFragmentClass(page);
        if (fragmentClass == null) {
            return false;
        }
        if (showFragment(page, fragmentClass, extras) == null) {
            return false;
        }
        displayedPage = page;
        return true;
    }

    protected Fragment showFragment(PageEntry page, Class<? extends Fragment> fragmentClass, Bundle extras) {
        // Replaces what is shown, without a back stack entry: back does not return to the previous page.
        return fragmentNavigator.pushFragmentWithTag(fragmentClass, extras, getTag(page), true);
    }
}
