/*
 * Fixed int constants named after a progress bar's length, thickness, color and track color.
 */
package com.brivitra.clinical.ipsigninorout;

public final class AttrIds {
    public static final int attrTwo = com.brivitra.rover.R.attr.attrTwo;
    public static final int expandedGrouperBackgroundColor = com.brivitra.rover.R.attr.expandedGrouperBackgroundColor;
    public static final int progress_bar_length = 2130968644;
    public static final int progress_bar_thickness = 2130968913;
    public static final int progress_color = 2130968920;
    public static final int progress_track_color = 2130969365;
    public static final int selectAllTextColor = com.brivitra.rover.R.attr.selectAllTextColor;
}
