/*
 * View ids of a worklist task row.
 */
package com.brivitra.clinical.worklist;

public final class TaskViewIds {
    public static final int nameText = R.id.taskNameText;
    public static final int statusText = R.id.taskStatusText;
    public static final int highlightContainer = R.id.taskHighlightContainer;
    public static final int primaryAction = R.id.taskPrimaryAction;
    public static final int actionsContainer = R.id.taskActionsContainer;
    public static final int timeText = R.id.taskTimeText;
    public static final int dateText = R.id.taskDateText;

    private TaskViewIds() {
    }
}
