/*
 * Contract through which pick list logic drives its display: it swaps the shown items, removes one
 * item, sets a date, refreshes, and opens or closes dialogs. Scan prompts return their answer
 * later through an AlertResultCallback rather than as a return value.
 */
package com.brivitra.clinical.supplies.picklist.view;

import android.app.Dialog;

import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.supplies.command.PickListItem;

import java.util.Date;
import java.util.List;

/**
 * Defines the view of a pick list.
 */
public interface PickListView
{
    boolean canSave();

    /**
     * Whether the shown items may not be changed.
     */
    boolean isReadOnly();

    /**
     * Shows the given dialog.
     */
    void showDialog(Dialog dialog);
    /**
     * Closes the open dialog.
     */
    void dismissDialog();
    /**
     * Refreshes the view.
     */
    void refresh();
    /**
     * Prompts the user for input for the given alert; the result goes to the callback.
     */
    void promptForScan(BaseAlert alert, AlertResultCallback callback);

    /**
     * Sets the list of items to show.
     */
    void setPickListItems(List<PickListItem> items);
    void setSelectedDate(Date date);
    /**
     * Removes the given item from the display.
     */
    void removeItem(PickListItem item);
}
