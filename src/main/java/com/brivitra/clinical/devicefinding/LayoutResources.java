/*
 * Layout ids of the device finding screens.
 */
package com.brivitra.clinical.devicefinding;

import com.brivitra.rover.R;

/**
 * Names R.layout ids for inflating the device finding screen and its rows; deviceRow and
 * unavailableDeviceRow are separate layouts, so a change to one leaves the other as it is.
 */
public final class LayoutResources
{
    public static final int deviceFindingFragment = R.layout.deviceFindingFragment;
    public static final int deviceHeaderRow = R.layout.deviceHeaderRow;
    public static final int deviceRow = R.layout.deviceRow;
    public static final int footerText = R.layout.footerText;
    public static final int locationItem = R.layout.locationItem;
    public static final int recordCheckItem = R.layout.recordCheckItem;
    public static final int selectedDepartmentItem = R.layout.selectedDepartmentItem;
    public static final int unavailableDeviceRow = R.layout.unavailableDeviceRow;

    /**
     * Private, so the class is never instantiated.
     */
    private LayoutResources()
    {
    }
}
