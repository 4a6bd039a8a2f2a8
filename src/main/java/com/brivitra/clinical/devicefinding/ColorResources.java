/*
 * Color ids of the device finding screens.
 */
package com.brivitra.clinical.devicefinding;

import com.brivitra.rover.R;

public final class ColorResources
{
    public static final int departmentTint = R.color.departmentTint;

    private ColorResources()
    {
    }
}
