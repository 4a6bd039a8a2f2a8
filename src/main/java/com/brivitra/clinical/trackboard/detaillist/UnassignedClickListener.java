/*
 * Row click listener an unassigned-patients adapter starts with: a tap before the list's screen registers
 * itself opens nothing.
 */
package com.brivitra.clinical.trackboard.detaillist;

import com.brivitra.clinical.trackboard.common.listeners.RowClickListener;

public final class UnassignedClickListener implements RowClickListener {
    @Override
    public void onRowClick(int position) {
    }
}
