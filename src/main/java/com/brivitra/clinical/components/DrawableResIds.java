/*
 * Drawable resource ID constant, used where an int resource ID is expected.
 */
package com.brivitra.clinical.components;

import com.brivitra.rover.R;

public final class DrawableResIds {
	public static final int iconSizeRes = 2131165506;
	public static final int firstColumnBackground = R.drawable.result_grid_first_column_background;
	public static final int cellBackground = R.drawable.result_grid_cell_background;
	public static final int labelBackground = R.drawable.result_grid_label_background;
}
