/*
 * Adds queries for a record's checked state and reports of adds and removes to the plain selection
 * callback, for lists where several records can be checked.
 */
package com.brivitra.clinical.devicefinding.search;

import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.search.RecordListAdapter;

/**
 * Adds selection state and add/remove support to the selection listener.
 */
public interface DeviceFindingListener extends RecordListAdapter.SelectionListener<Record> {
    boolean isRecordSelected(Record record);

    void addRecord(Record record);

    void removeRecord(Record record);
}
