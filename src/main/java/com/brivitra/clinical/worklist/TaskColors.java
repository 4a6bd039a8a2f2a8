/*
 * Colours of the worklist's task list and rows.
 */
package com.brivitra.clinical.worklist;

/**
 * Maps the task list's colour names to resource IDs from this package's R class, so callers use
 * these fields rather than the R names directly.
 */
public final class TaskColors {
    /**
     * Colour behind the whole task list.
     */
    public static final int LIST_BACKGROUND = R.color.taskListBackground;
    public static final int actionIconTint = R.color.taskActionIconTint;
    public static final int completeBackground = R.color.taskCompleteBackground;
    public static final int defaultText = R.color.taskDefaultText;
    /**
     * Overdue tasks use their own background and text colours, listed next to each other.
     */
    public static final int overdueBackground = R.color.taskOverdueBackground;
    public static final int overdueText = R.color.taskOverdueText;
    public static final int requiredHeaderBackground = R.color.taskRequiredHeaderBackground;

    private TaskColors() {
    }
}
