/*
 * The filters of a list, one per field, built from the field names and their labels (in field
 * name order).
 */
package com.brivitra.haiku.android.infrastructure.activities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ListFilterSet implements Iterable<ListFilter>, Serializable {
    private final ArrayList<ListFilter> filters = new ArrayList<>();

    public ListFilterSet(Map<String, String> labelsByField) {
        // The TreeMap copy orders filters by field name whatever the given map's order, so
        // {"status", "date"} yields date then status; a null field name throws
        // NullPointerException here.
        for (Map.Entry<String, String> field : new TreeMap<>(labelsByField).entrySet()) {
            filters.add(new ListFilter(field.getKey(), field.getValue()));
        }
    }

    public int size() {
        return filters.size();
    }

    /**
     * True at the first filter with a chosen value; false when there are no filters.
     */
    public boolean hasActiveFilters() {
        for (ListFilter filter : filters) {
            if (filter.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The live list, not a copy.
     */
    public List<ListFilter> getFilters() {
        return filters;
    }

    @Override
    public Iterator<ListFilter> iterator() {
        return filters.iterator();
    }
}
