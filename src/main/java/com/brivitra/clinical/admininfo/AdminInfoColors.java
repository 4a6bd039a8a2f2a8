/*
 * Color resource ids of the admin info screens.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.rover.R;

public final class AdminInfoColors
{
    public static final int disabledText = R.color.disabledText;
    public static final int statusInProgress = R.color.statusInProgress;

    private AdminInfoColors()
    {
    }
}
