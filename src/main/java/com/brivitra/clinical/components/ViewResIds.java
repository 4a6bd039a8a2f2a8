/*
 * View ID constants for finding the title, subtitle, icon and divider views.
 */
package com.brivitra.clinical.components;

public final class ViewResIds {
	public static final int titleRes = 2131231539;
	public static final int subtitleRes = 2131231727;
	public static final int iconRes = 2131232202;
	public static final int dividerRes = 2131232230;
}
