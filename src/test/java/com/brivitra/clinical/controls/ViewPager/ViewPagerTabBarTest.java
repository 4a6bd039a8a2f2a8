/*
 * The view pager's tab strip: one tab per page with the page's title, icon and badge as the
 * adapter reports them; tapping a tab turns the pager, and the current page's label is
 * highlighted.
 */
package com.brivitra.clinical.controls.ViewPager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.controls.ColorIds2;
import com.brivitra.clinical.controls.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTabBarTest {

    /**
     * Three pages; page 0 reports the primary state and page 2 the secondary state, which the test
     * expects to show as the Due tab's icon and the Held tab's badge.
     */
    private static final class Pages extends PagerAdapter implements PageStateProvider {
        private final String[] titles = {"Due", "Given", "Held"};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is enough to match a view
            // to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean hasPrimaryState(int position) {
            return position == 0;
        }

        @Override
        public boolean hasSecondaryState(int position) {
            return position == 2;
        }
    }

    @Test
    public void tabsFollowThePagesAndATapTurnsThePager() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewPagerTabBar tabBar = new ViewPagerTabBar(activity, null);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new Pages());
        // Fixed sizes give the pager a width of 600 to scroll across and give the strip room for
        // its three tabs.
        root.addView(tabBar, new LinearLayout.LayoutParams(600, 100));
        root.addView(pager, new LinearLayout.LayoutParams(600, 600));
        activity.setContentView(root);
        // Attached after the pager has its adapter, so the strip can build one tab per page.
        tabBar.setViewPager(pager);
        // Runs queued main-thread work so the tabs are built before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The strip's first child holds the tabs in page order.
        ViewGroup tabs = (ViewGroup) tabBar.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        ViewGroup due = (ViewGroup) tabs.getChildAt(0);
        ViewGroup held = (ViewGroup) tabs.getChildAt(2);
        assertEquals("Held", ((TextView) held.findViewById(ResourceIds.tabTitle)).getText().toString());
        assertEquals(View.VISIBLE, due.findViewById(ResourceIds.tabIcon).getVisibility());
        // Only page 0 reports the primary state, so only the Due tab shows its icon; the badge
        // checks below follow page 2's secondary state in the same way.
        assertEquals(View.GONE, held.findViewById(ResourceIds.tabIcon).getVisibility());
        assertEquals(View.GONE, due.findViewById(ResourceIds.tabBadge).getVisibility());
        assertEquals(View.VISIBLE, held.findViewById(ResourceIds.tabBadge).getVisibility());

        int selected = ContextCompat.getColor(activity, ColorIds2.selectedTabText);
        int unselected = ContextCompat.getColor(activity, ColorIds2.unselectedTabText);
        // Before any tap the pager is on page 0, so Due carries the selected colour.
        assertEquals(selected, ((TextView) due.findViewById(ResourceIds.tabTitle)).getCurrentTextColor());

        held.performClick();
        // The pager slides to the page frame by frame, reporting the scroll to the strip.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll is called by hand each frame to advance the pager's scroller; 60
            // frames of 16 ms give about a second of clock time for the slide to finish.
            pager.computeScroll();
        }
        assertEquals(2, pager.getCurrentItem());
        // Once the pager is on page 2, the highlight has moved from Due to Held.
        assertEquals(selected, ((TextView) held.findViewById(ResourceIds.tabTitle)).getCurrentTextColor());
        assertEquals(unselected, ((TextView) due.findViewById(ResourceIds.tabTitle)).getCurrentTextColor());
    }
}
