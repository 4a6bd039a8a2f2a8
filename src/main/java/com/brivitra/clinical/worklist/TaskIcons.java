/*
 * Drawables of the worklist: its navigation icon, the task rows' backgrounds and action icons.
 */
package com.brivitra.clinical.worklist;

public final class TaskIcons {
    public static final int worklistIcon = R.drawable.worklist_icon;
    public static final int rowBackground = R.drawable.worklist_row_background;
    public static final int statusBackground = R.drawable.worklist_status_background;
    public static final int flowsheetIcon = R.drawable.worklist_flowsheet_icon;
    public static final int marIcon = R.drawable.worklist_mar_icon;
    public static final int multiStepCollectionIcon = R.drawable.worklist_multistep_collection_icon;
    public static final int taskIcon = R.drawable.worklist_task_icon;
    public static final int readOnlyIcon = R.drawable.worklist_read_only_icon;

    private TaskIcons() {
    }
}
