/*
 * String resource ids of the device finding screens.
 */
package com.brivitra.clinical.devicefinding;

import com.brivitra.rover.R;

/**
 * Names R.string ids of the device finding screens, which getString resolves to text for the
 * current locale.
 */
public final class StringResources
{
    public static final int availableDevicesHeader = R.string.availableDevicesHeader;
    public static final int cameras = R.string.cameras;
    public static final int currentDepartmentSubtitle = R.string.currentDepartmentSubtitle;
    public static final int departmentLabel = R.string.departmentLabel;
    public static final int deviceFindingTitle = R.string.deviceFindingTitle;
    public static final int inErrorState = R.string.inErrorState;
    public static final int infusionPumps = R.string.infusionPumps;
    public static final int lastUpdatedFormat = R.string.lastUpdatedFormat;
    public static final int loading = R.string.loading;
    public static final int noDevicesFound = R.string.noDevicesFound;
    public static final int pcaPumps = R.string.pcaPumps;
    public static final int regularDevices = R.string.regularDevices;
    public static final int saving = R.string.saving;
    /**
     * Reads R.string.searchHint from the same R class as MessageStrings.searchHint, so both
     * constants are one resource and editing its text changes the hint on both screens.
     */
    public static final int searchHint = R.string.searchHint;
    public static final int unavailableDevicesHeader = R.string.unavailableDevicesHeader;

    /**
     * Private, so this constants-only class is never instantiated.
     */
    private StringResources()
    {
    }
}
