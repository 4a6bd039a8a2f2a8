/*
 * Sorts a task list in place using the ordering of the shared schedule comparator.
 */
package com.brivitra.clinical.brain.model;

import java.util.Collections;

public final class ScheduleItemSortKt {
    public static final void sortItems(BrainTaskList<? extends ScheduleItem> items) {
        Collections.sort(items, ScheduleItemComparator.INSTANCE);
    }
}
