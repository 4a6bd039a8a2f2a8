/*
 * Colours of the supplies screen's rows.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

/**
 * Colour resource ids from the generated R class, under the names the resources use; each field
 * holds an id, so the colour itself must still be resolved through a context before it is drawn.
 */
public final class SupplyColors {
    public static final int change_icon_tint = R.color.change_icon_tint;
    public static final int counter_button_tint = R.color.counter_button_tint;
    public static final int delete_button_tint = R.color.delete_button_tint;
    public static final int empty_name_background = R.color.empty_name_background;
    public static final int item_background = R.color.item_background;
    public static final int warning_background = R.color.warning_background;
}
