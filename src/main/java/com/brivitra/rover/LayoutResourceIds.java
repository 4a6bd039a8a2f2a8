package com.brivitra.rover;

/**
 * Holds one layout resource ID as a compile-time constant.
 */
public final class LayoutResourceIds {
	public static final int resourceId = 2131559130;
}
