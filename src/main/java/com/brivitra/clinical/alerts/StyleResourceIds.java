/*
 * Holds one integer style resource identifier, assigned during class initialization.
 */
package com.brivitra.clinical.alerts;

public final class StyleResourceIds {
	public static final int styleResourceId;

	static {
		styleResourceId = 2131952509;
	}
}
