/*
 * Callbacks a row holder uses to report taps and to ask whether editing controls should show;
 * SupplyListAdapter implements it.
 */
package com.brivitra.clinical.supplies.view;

import com.brivitra.clinical.supplies.SupplyHolder;
import com.brivitra.clinical.supplies.command.PickListItem;

import java.util.Date;

public interface SupplyItemViewListener {
    boolean isReadOnly();

    void onItemSelected(SupplyHolder item);

    void onEditItem(PickListItem pickListItem);

    void onRemoveItem(PickListItem pickListItem);

    void onExpirationChanged(Date newDate);
}
