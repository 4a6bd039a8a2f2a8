/*
 * The gateway's tab strip: one tab a page of the gateway's pager (list, data validation, LDAs,
 * wounds), wired to the pager with setupWithViewPager.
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
}
