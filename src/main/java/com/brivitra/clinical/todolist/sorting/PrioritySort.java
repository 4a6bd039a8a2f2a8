/*
 * Sort key that gives care plan tasks the decimal string of their TaskPriority value and task
 * headers their category.
 */
package com.brivitra.clinical.todolist.sorting;

import com.brivitra.clinical.todolist.adapter.ListItem2;
import com.brivitra.clinical.todolist.adapter.TaskHeaderItem;
import com.brivitra.clinical.todolist.edit.CarePlanTask;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

public class PrioritySort extends SortKey {

    public PrioritySort(DateFormatter viewSettingsHelper) {
        super(viewSettingsHelper);
    }

    @Override
    public String getSortValue(ListItem2 item) {
        if(item.getItemType() == ListItem2.ItemType.CARE_PLAN_TASK) {
            // The task's sortKey field must be filled in before sorting; the CarePlanTask
            // constructor leaves it null.
            return Integer.toString(((CarePlanTask) item).sortKey.getValue());
        }
        return ((TaskHeaderItem) item).category;
    }
}
