/*
 * Drawable ids of the device finding screens.
 */
package com.brivitra.clinical.devicefinding;

import com.brivitra.rover.R;

/**
 * Names R.drawable ids; filterIcon and filterActiveIcon are separate drawables, each loaded on its
 * own.
 */
public final class DrawableResources
{
    public static final int deviceFindingIcon = R.drawable.deviceFindingIcon;
    public static final int filterActiveIcon = R.drawable.filterActiveIcon;
    public static final int filterIcon = R.drawable.filterIcon;

    /**
     * Private, so this constants-only class is never instantiated.
     */
    private DrawableResources()
    {
    }
}
