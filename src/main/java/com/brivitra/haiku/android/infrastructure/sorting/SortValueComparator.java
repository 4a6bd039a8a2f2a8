/*
 * Orders list items by a sort value each subclass reads from an item: values that are dates (the
 * server's zoned times) by time, others as text in the order of the user's locale (the one the
 * DateFormatter formats for). Items without a value come first.
 */
package com.brivitra.haiku.android.infrastructure.sorting;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.util.EpochDateUtils;

import java.text.Collator;
import java.util.Comparator;

public abstract class SortValueComparator<T> implements Comparator<T> {
    private final Collator collator;

    public SortValueComparator(DateFormatter viewSettingsHelper) {
        collator = Collator.getInstance(viewSettingsHelper.getLocale());
    }

    public abstract String getSortValue(T item);

    /** Whether the sort values are dates; text unless a subclass says so. */
    public boolean isDateValue() {
        return false;
    }

    @Override
    public int compare(T first, T second) {
        String a = getSortValue(first);
        String b = getSortValue(second);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (isDateValue()) {
            return Long.compare(EpochDateUtils.parseZonedTime(a).getTimeInMillis(), EpochDateUtils.parseZonedTime(b).getTimeInMillis());
        }
        return collator.compare(a, b);
    }
}
