/*
 * Layouts of the supply pick and usage dialogs.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

public final class LayoutResources {
    public static final int supplyPickDialog = R.layout.supplyPickDialog;
    public static final int supplyUsageDialog = R.layout.supplyUsageDialog;
}
