/*
 * What a grouper row (GrouperViewHolder) reports: expand or collapse at its position, select or
 * clear the grouper, select or clear all its patients.
 */
package com.brivitra.clinical.ipsigninorout.list;

public interface GrouperCallback {
    void onExpandGrouper(int position);

    void onSelectGrouper(String grouperId, boolean selected);

    void onSelectAllPatients(String grouperId, boolean selected);
}
