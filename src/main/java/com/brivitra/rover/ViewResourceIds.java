package com.brivitra.rover;

/**
 * Holds one view resource ID as a compile-time constant.
 */
public final class ViewResourceIds {
	public static final int resourceId = 2131099970;
}
