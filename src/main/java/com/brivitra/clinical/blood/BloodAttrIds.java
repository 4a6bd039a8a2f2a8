/*
 * Holds attribute resource ID constants for padding, margin, text size and icon color.
 */
package com.brivitra.clinical.blood;

public final class BloodAttrIds
{
    public static final int attrPadding = 2130968915;
    public static final int attrMargin = 2130968918;
    public static final int attrTextSize = 2130968928;

    public static final int attrIconColor = 2130968932;
}
