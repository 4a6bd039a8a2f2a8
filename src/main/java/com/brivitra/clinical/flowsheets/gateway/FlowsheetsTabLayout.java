/*
 * The gateway's tab strip: one tab a page of the gateway's pager (list, data validation, LDAs,
 * wounds), wired to the pager with setupWithViewPager. Disabled (the gateway's setTabsEnabled, e.g.
 * while an LDA is dragged onto the avatar), its tabs do not change the page.
 */
package com.brivitra.clinical.flowsheets.gateway;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class FlowsheetsTabLayout extends TabLayout
{
    public FlowsheetsTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        for (int i = 0; i < getTabCount(); i++)
        {
            getTabAt(i).view.setEnabled(enabled);
        }
    }
}
