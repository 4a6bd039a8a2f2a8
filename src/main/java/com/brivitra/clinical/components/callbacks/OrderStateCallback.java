package com.brivitra.clinical.components.callbacks;

/**
 * Callback that reports whether an order is selected or changed, and refreshes it.
 */
public interface OrderStateCallback {

	boolean isSelected();

	void refresh();

	boolean hasChanges();
}
