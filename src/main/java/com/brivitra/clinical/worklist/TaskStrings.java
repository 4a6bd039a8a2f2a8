/*
 * Strings of the worklist's task list: its empty texts, alert titles and messages.
 */
package com.brivitra.clinical.worklist;

/**
 * Gives the worklist task-list code one place to name its Android string resources, as int ids
 * copied from the generated R.string class; they must be resolved through a Context or Resources
 * to become text.
 */
public final class TaskStrings {
    public static final int ALERT_TITLE = R.string.taskListAlertTitle;
    public static final int COMPLETION_FAILED_TITLE = R.string.taskCompletionFailedTitle;
    /**
     * Flowsheets and MAR each get a separate title id and message id, looked up one by one.
     */
    public static final int FLOWSHEETS_UNAVAILABLE_MESSAGE = R.string.taskFlowsheetsUnavailableMessage;
    public static final int FLOWSHEETS_UNAVAILABLE_TITLE = R.string.taskFlowsheetsUnavailableTitle;
    public static final int MAR_UNAVAILABLE_MESSAGE = R.string.taskMarUnavailableMessage;
    public static final int MAR_UNAVAILABLE_TITLE = R.string.taskMarUnavailableTitle;
    public static final int NO_TASKS = R.string.taskListNoTasks;
    public static final int NO_VISIBLE_TASKS = R.string.taskListNoVisibleTasks;
    public static final int OK = R.string.taskListOk;
    public static final int REFRESH_NEEDED_MESSAGE = R.string.taskListRefreshNeededMessage;

    /**
     * Private so the class only holds its constants and is never instantiated.
     */
    private TaskStrings() {
    }
}
