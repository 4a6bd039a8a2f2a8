/*
 * Single callback for an action on an item, with no arguments or result.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

public interface ItemActionListener {
	void onAction();
}
