/*
 * The gateway's tab strip: one tab a page of the gateway's pager (list, data validation, LDAs,
 * wounds), wired to the pager with setupWithViewPager. Disabled (the gateway's setTabsEnabled, e.g.
 * while an LDA is dragged onto the avatar), neither its tabs nor a swipe of its pager change the page.
 */
package com.brivitra.clinical.flowsheets.gateway;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.controls.ViewPager.ViewPagerToggleableSwipe;
import com.google.android.material.tabs.TabLayout;

public class FlowsheetsTabLayout extends TabLayout
{
    private ViewPager pager;

    public FlowsheetsTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh)
    {
        super.setupWithViewPager(viewPager, autoRefresh);
        pager = viewPager;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        for (int i = 0; i < getTabCount(); i++)
        {
            getTabAt(i).view.setEnabled(enabled);
        }
        if (pager instanceof ViewPagerToggleableSwipe)
        {
            ((ViewPagerToggleableSwipe) pager).setSwipeEnabled(enabled);
        }
    }
}
