/*
 * Row listener that gets a separate action for a row position, besides clicks.
 */
package com.brivitra.clinical.trackboard.common.listeners;

public interface RowActionListener extends RowClickListener {
    void onRowAction(int position);
}
