/*
 * Puts a ViewPager, a tab bar and a tappable tab container in one inflated layout, and takes its
 * pages from a PageProvider. setup installs a NavigationPagerAdapter, which asks the provider for
 * the page count, titles and state flags and caches each fragment it creates by position. setup
 * must run before the tab container is tapped. Tapping the container opens a popup menu of every
 * page title, and picking one moves the pager to that page. The listener handed to the tab bar
 * passes page selections to the TabChangeListener, and setCurrentItem reports its index to it
 * directly.
 */
package com.brivitra.clinical.controls.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.ResourceIds;

import java.util.List;

public class ViewPagerWithNavigation extends FrameLayout{
    private ViewPager viewPager;
    private ViewPagerTabBar tabBar;
    private LinearLayout tabContainer;
    /**
     * Only the adapter constructor assigns this, so it stays null until setup gets a non-null
     * provider, and forEachFragment does nothing until then.
     */
    private FragmentManager fragmentManager;
    private TabChangeListener tabChangeListener;
    private PageProvider pageProvider;

    public interface FragmentAction
    {
        void accept(Fragment fragment);
    }

    /**
     * Visits every non-null fragment the manager holds, which can include fragments that are not
     * pages of this pager.
     */
    public void forEachFragment(FragmentAction action)
    {
        if (fragmentManager != null)
        {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (int i=0; i<fragments.size(); i++)
            {
                Fragment fragment = fragments.get(i);
                if (fragment != null)
                {
                    action.accept(fragments.get(i));
                }
            }
        }
    }

    /**
     * Only onPageSelected does any work: it passes the new position on to tabChangeListener when
     * one is set.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {}
        @Override
        public void onPageSelected(int position) {
            if(tabChangeListener != null)
                tabChangeListener.onTabChanged(position);
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    };

    /**
     * Reads the outer pageProvider on every call, so after setup(null), or before any provider is
     * set, it reports 0 pages, null titles and false for both state checks.
     */
    class NavigationPagerAdapter extends FragmentPagerAdapter implements PageStateProvider {

        /**
         * Maps a position to the fragment created for it. Entries are never removed, so a position
         * always gets back the same instance for the life of this adapter.
         */
        public final SparseArray<Fragment> fragments;

        public NavigationPagerAdapter(FragmentManager fm) {
            super(fm);
            // Writes the outer view's field, which is how forEachFragment reaches the pages'
            // manager.
            fragmentManager = fm;
            fragments = new SparseArray<>();
        }

        @Override
        public boolean hasPrimaryState(int position) {
            return pageProvider == null ? false : pageProvider.hasPrimaryState(position);
        }

        @Override
        public boolean hasSecondaryState(int position) {
            return pageProvider == null ? false : pageProvider.hasSecondaryState(position);
        }

        @Override
        public int getCount()
        {
            return pageProvider == null ? 0 : pageProvider.getCount();
        }

        @Override
        public Fragment getItem(int position)
        {
            Log.i("ViewPagerWithNavigation", "getItem(" + position + ")");
            Fragment fragment = fragments.get(position);
            if (fragment == null)
            {
                Log.i("ViewPagerWithNavigation", "Instantiating new fragment");
                // Only reached on a cache miss, and it needs pageProvider to be non-null at that
                // moment.
                fragment = pageProvider.getItem(position);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) { return pageProvider == null ? null : pageProvider.getPageTitle(position); }

        @Override
        public long getItemId(int position) { return position; }
    }

    public ViewPagerWithNavigation(Context context) {
        this(context, null, 0);
    }

    /**
     * The inflated layout must contain the three ids with exactly these view types; otherwise the
     * casts below fail or the later calls hit null.
     */
    public ViewPagerWithNavigation(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.view_pager_with_navigation, this);
        tabContainer = (LinearLayout) findViewById(ResourceIds.pager_tab_container);
        viewPager = (ViewPager) findViewById(ResourceIds.pager_view_pager);
        tabBar = (ViewPagerTabBar) findViewById(ResourceIds.pager_tab_bar);
        tabContainer.setOnClickListener(tabClickListener);
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(getContext(), v);
            Menu menu = popup.getMenu();
            // The menu is rebuilt from the adapter on every tap, so it always matches the
            // provider's current count and titles. It needs an adapter, which setup installs.
            int length = viewPager.getAdapter().getCount();
            for(int i = 0;i<length;i++)
                menu.add(0,0,i, viewPager.getAdapter().getPageTitle(i));
            popup.setOnMenuItemClickListener(menuItemListener);
            popup.show();
        }
    };

    private final PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            viewPager.setCurrentItem(item.getOrder());
            return true;
        }
    };

    public boolean hasPageProvider() {
        return pageProvider != null;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void hideTabContainer()
    {
        tabContainer.setVisibility(GONE);
    }

    public void hideNavigation()
    {
        // Unlike hideTabContainer, this also hides the tab bar.
        tabBar.setVisibility(GONE);
        tabContainer.setVisibility(GONE);
    }

    public void setup(PageProvider pageProvider, FragmentManager fragmentManager) {
        // A null provider only detaches the adapter. The tab bar binding and fragmentManager keep
        // whatever they were set to before.
        if (pageProvider == null) {
            this.pageProvider = null;
            viewPager.setAdapter(null);
        } else {
            this.pageProvider = pageProvider;
            // Each call creates a new adapter, so the fragment cache starts empty again.
            viewPager.setAdapter(new NavigationPagerAdapter(fragmentManager));
            tabBar.setViewPager(viewPager);
            tabBar.setOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Asks the provider again for the pages' count and titles, after what it shows has changed.
     */
    public void refreshPages() {
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            tabBar.populateTabs();
        }
    }

    public void setCurrentItem(int index)  {
        viewPager.setCurrentItem(index);
        // The listener is called with the requested index directly, whether or not the pager's
        // page actually changed.
        if(tabChangeListener != null)
            tabChangeListener.onTabChanged(index);
    }

    public void setOnTabChangedListener(TabChangeListener listener)  {
        this.tabChangeListener = listener;
    }

    public interface TabChangeListener
    {
        void onTabChanged(int currentTabIndex);
    }

    public interface PageProvider  extends PageStateProvider {
        int getCount();
        Fragment getItem(int position);
        CharSequence getPageTitle(int position);

        /** Whether the page's tab shows its special icon (the tab's primary state). */
        default boolean hasSpecialIcon(int position) {
            return false;
        }

        /** Whether the page holds something overdue, badged on its tab (the secondary state). */
        default boolean isOverdue(int position) {
            return false;
        }

        @Override
        default boolean hasPrimaryState(int position) {
            return hasSpecialIcon(position);
        }

        @Override
        default boolean hasSecondaryState(int position) {
            return isOverdue(position);
        }
    }
}
