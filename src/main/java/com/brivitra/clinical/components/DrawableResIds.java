/*
 * Drawable resource ID constant, used where an int resource ID is expected.
 */
package com.brivitra.clinical.components;

public final class DrawableResIds {
	public static final int iconSizeRes = 2131165506;
}
