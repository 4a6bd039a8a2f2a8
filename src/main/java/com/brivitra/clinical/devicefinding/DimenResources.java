/*
 * Dimension ids of the device finding screens.
 */
package com.brivitra.clinical.devicefinding;

import com.brivitra.rover.R;

public final class DimenResources
{
    public static final int departmentSpacing = R.dimen.departmentSpacing;
    public static final int deviceIndent = R.dimen.deviceIndent;

    private DimenResources()
    {
    }
}
