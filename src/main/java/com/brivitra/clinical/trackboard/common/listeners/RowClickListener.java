/*
 * Receives the adapter position of the row the user tapped.
 */
package com.brivitra.clinical.trackboard.common.listeners;

public interface RowClickListener {
    void onRowClick(int position);
}
