/*
 * A quick task the patient list can be narrowed to; a null task stands for no quick task.
 */
package com.brivitra.patientmanagement.sortmenu;

import com.brivitra.patientmanagement.patientlist.model.QuickTask;

public class SortMenuQuickTaskItem extends SortMenuSelectable {

    private final QuickTask quickTask;

    public SortMenuQuickTaskItem(String title, QuickTask quickTask) {
        super(title);
        this.quickTask = quickTask;
    }

    public QuickTask getQuickTask() {
        return quickTask;
    }

    @Override
    public boolean isSortItem() {
        return false;
    }

    @Override
    public boolean isMenuAction() {
        return false;
    }
}
