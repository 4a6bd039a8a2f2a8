/*
 * Raw resource ID constant, passed where an int resource ID is expected.
 */
package com.brivitra.clinical.components;

public final class RawResIds {
	public static final int placeholderRes = 2131623970;
}
