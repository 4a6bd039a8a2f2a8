/*
 * Integer IDs of dimension resources; the grid adapter reads textSizeRes as a pixel size.
 */
package com.brivitra.clinical.components;

public final class DimenResIds {
	public static final int textSizeRes = 2131099707;
	public static final int gridSpacingRes = 2131100668;
	
}
