/*
 * Set of callbacks a MAR medication-list screen offers to the code it hosts. It joins the MAR host
 * contract with the pending-admins host contract. It also adds barcode matching, user messages,
 * selection clearing, per-item actions, and checks for unsaved edits and loaded data, plus refresh
 * and dismiss.
 */
package com.brivitra.clinical.mar.medlist;

import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsHost;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.ListItem;

/**
 * Anything that implements this must also meet every requirement of IMarHost and
 * PendingAdminsHost.
 */
public interface MarScreenHost extends IMarHost, PendingAdminsHost
{
	/**
	 * Determines if the bar code scanning option should be available.
	 *
	 * @return True to support scanning, otherwise false.
	 */
	boolean isScanEnabled();

	/**
	 * Displays the specified message to the end user.
	 *
	 * @param message The message to be displayed.
	 */
	void showMessage(String message);

	/**
	 * Creates a {@link BarcodeMatcher} object for the specified caller.
	 *
	 * @param caller The caller used to create the {@link BarcodeMatcher}.
	 * @return The created {@link BarcodeMatcher}.
	 */
	BarcodeMatcher createBarcodeMatcher(final BarcodeMatchingCaller caller);

	/**
	 * Clears selected items from the list.
	 */
	void clearSelection();

	/**
	 * Performs an action on the items from the list for the specified position.
	 *
	 * @param item The item.
	 * @param position The position.
	 */
	void onItemAction(ListItem item, int position);

	/**
	 * Determines if the fragment contains any edits that need to be saved.
	 *
	 * @return True if there are unsaved changes, otherwise false.
	 */
	boolean hasPendingChanges();

	/**
	 * Determines if the MAR data has been loaded.
	 *
	 * @return True if the MAR data has been loaded, otherwise false.
	 */
	boolean isLoaded();

	/**
	 * Refreshes the MAR data.
	 */
	void refresh();

	/**
	 * Closes the screen.
	 */
	void dismiss();
}
