/*
 * Theme attributes for supply values and counter buttons.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

public final class PrefListAdapter {
    public static final int buttonTint = R.attr.buttonTint;
    public static final int valueTextColor = R.attr.valueTextColor;
}
