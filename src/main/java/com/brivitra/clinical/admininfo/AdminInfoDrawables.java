/*
 * Drawable resource ids of the admin info screens.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.rover.R;

public final class AdminInfoDrawables
{
    /**
     * Each constant holds the R.drawable id of the same name; the private constructor keeps the
     * class from being instantiated.
     */
    public static final int activityStatusComplete = R.drawable.activityStatusComplete;
    public static final int activityStatusPending = R.drawable.activityStatusPending;
    public static final int visitStatusComplete = R.drawable.visitStatusComplete;
    /**
     * AdminInfoNavigationDetails returns visitStatusPending as its icon.
     */
    public static final int visitStatusPending = R.drawable.visitStatusPending;

    private AdminInfoDrawables()
    {
    }
}
