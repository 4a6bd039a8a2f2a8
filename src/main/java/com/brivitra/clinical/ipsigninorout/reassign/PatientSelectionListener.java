/*
 * What a reassign row (ReassignViewHolder) reports: its patient at the position was checked or
 * cleared.
 */
package com.brivitra.clinical.ipsigninorout.reassign;

public interface PatientSelectionListener {
    void onSelectionChanged(int position, boolean selected);
}
