/*
 * Holds two attribute identifiers; firstIndex and secondIndex equal its two valid positions.
 */
package com.brivitra.clinical.alerts;

public final class StyleableIds {
	public static final int firstIndex = 0;
	public static final int secondIndex = 1;

	public static final int[] attrIds = { 2130968616, 2130969528 };
}
