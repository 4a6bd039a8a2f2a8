/*
 * The rows of a record search (RecordSearchFragment): the records it opened with, replaced by the
 * records each search finds (setItems). With copyItems the rows are the adapter's own list, so
 * changing them leaves the caller's list as it was.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.content.Context;

import com.brivitra.core.SearchableItem;

import java.util.ArrayList;
import java.util.List;

public class BaseRecordAdapter<T extends SearchableItem> extends RecordListAdapter<T> {
    public BaseRecordAdapter(Context context, List<T> items, SelectionListener<T> listener, boolean copyItems) {
        super(context, copyItems ? new ArrayList<T>(items) : items, listener);
    }

    public void setItems(List<? extends T> records) {
        items.clear();
        items.addAll(records);
        notifyDataSetChanged();
    }
}
