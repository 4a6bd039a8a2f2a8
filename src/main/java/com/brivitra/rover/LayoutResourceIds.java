package com.brivitra.rover;

/**
 * Holds layout resource IDs: one as a compile-time constant, and the restricted home content.
 */
public final class LayoutResourceIds {
	public static final int resourceId = 2131559130;
	public static final int restrictedContent = R.layout.restricted_content;
}
