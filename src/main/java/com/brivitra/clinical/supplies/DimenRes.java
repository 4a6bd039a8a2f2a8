/*
 * Dimension resource for the gap between a label's text and its icon in SupplyItemFormatter.
 */
package com.brivitra.clinical.supplies;

public final class DimenRes {

    public static final int compoundDrawablePadding = 2131165506;
}
