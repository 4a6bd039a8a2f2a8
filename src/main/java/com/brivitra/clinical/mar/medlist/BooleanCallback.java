/*
 * Single-method callback that takes a boolean result and returns a boolean.
 */
package com.brivitra.clinical.mar.medlist;

public interface BooleanCallback
{
	boolean accept(boolean ok);
}
