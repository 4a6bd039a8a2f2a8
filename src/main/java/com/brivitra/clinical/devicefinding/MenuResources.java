/*
 * Menu ids of the device finding screen.
 */
package com.brivitra.clinical.devicefinding;

import com.brivitra.rover.R;

public final class MenuResources
{
    public static final int deviceFindingMenu = R.menu.deviceFindingMenu;

    private MenuResources()
    {
    }
}
