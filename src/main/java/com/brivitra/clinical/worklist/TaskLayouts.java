/*
 * Layouts of the worklist: a task row, its action button and the empty list's text.
 */
package com.brivitra.clinical.worklist;

public final class TaskLayouts {
    public static final int taskRow = R.layout.worklist_task_row;
    public static final int actionButton = R.layout.worklist_action_button;
    public static final int EMPTY_VIEW = R.layout.worklist_empty_view;

    private TaskLayouts() {
    }
}
