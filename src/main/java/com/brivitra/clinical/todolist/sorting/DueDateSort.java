/*
 * Sort key whose value is a care plan task's due date string, or a task header's category for any
 * other item, and which reports its values as dates.
 */
package com.brivitra.clinical.todolist.sorting;

import com.brivitra.clinical.todolist.adapter.ListItem2;
import com.brivitra.clinical.todolist.adapter.TaskHeaderItem;
import com.brivitra.clinical.todolist.edit.CarePlanTask;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

public class DueDateSort extends SortKey {

    public DueDateSort(DateFormatter viewSettingsHelper) {
        super(viewSettingsHelper);
    }

    @Override
    public String getSortValue(ListItem2 item) {
        if(item.getItemType() == ListItem2.ItemType.CARE_PLAN_TASK) {
            return ((CarePlanTask) item).taskEntity.dueDate;
        }
        // Every item that is not a care plan task must be a TaskHeaderItem for this cast.
        return ((TaskHeaderItem) item).category;
    }

    @Override
    public final boolean isDateValue() {
        return true;
    }
}
