/*
 * Base for to-do list sort keys, fixing SortValueComparator to ListItem2 and passing the
 * DateFormatter up to it.
 */
package com.brivitra.clinical.todolist.sorting;

import com.brivitra.clinical.todolist.adapter.ListItem2;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.sorting.SortValueComparator;

public abstract class SortKey extends SortValueComparator<ListItem2> {
    public SortKey(DateFormatter viewSettingsHelper) {
        super(viewSettingsHelper);
    }
}
