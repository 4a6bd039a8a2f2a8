/*
 * Theme attribute ids of the admin info screens.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.rover.R;

public final class AdminInfoValues
{
    public static final int iconActiveColor = R.attr.iconActiveColor;
    public static final int statusCompleteColor = R.attr.statusCompleteColor;
    public static final int statusPendingColor = R.attr.statusPendingColor;

    private AdminInfoValues()
    {
    }
}
