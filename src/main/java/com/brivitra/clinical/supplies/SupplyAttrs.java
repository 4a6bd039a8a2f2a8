/*
 * Theme attributes of the supplies screen.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

public final class SupplyAttrs {
    public static final int snackbarBackgroundColor = R.attr.snackbarBackgroundColor;
}
