/*
 * Holds three fixed integer layout resource IDs as public constants.
 */
package com.brivitra.inbasket;

public final class LayoutIds {

	public static final int layoutFirst                = 0x7f0400bd;
	public static final int layoutSecond               = 0x7f0400ca;
	public static final int layoutThird                = 0x7f040151;

}
