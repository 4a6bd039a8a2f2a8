/*
 * Drawables of the worklist: its navigation icon, the task rows' backgrounds and action icons.
 */
package com.brivitra.clinical.worklist;

/**
 * Collects the worklist's drawable resource IDs from this package's R class under shorter names
 * for the task screens and rows.
 */
public final class TaskIcons {
    public static final int worklistIcon = R.drawable.worklist_icon;
    /**
     * Row and status backgrounds; the icon fields that follow are drawables too, all taken from
     * the same R class.
     */
    public static final int rowBackground = R.drawable.worklist_row_background;
    public static final int statusBackground = R.drawable.worklist_status_background;
    public static final int flowsheetIcon = R.drawable.worklist_flowsheet_icon;
    public static final int marIcon = R.drawable.worklist_mar_icon;
    public static final int multiStepCollectionIcon = R.drawable.worklist_multistep_collection_icon;
    public static final int taskIcon = R.drawable.worklist_task_icon;
    public static final int readOnlyIcon = R.drawable.worklist_read_only_icon;
    public static final int recommendedIcon = R.drawable.worklist_recommended_icon;
    /**
     * Required and recommended icons are separate drawables, as are the read-only icon and the
     * complete and incomplete icons.
     */
    public static final int requiredIcon = R.drawable.worklist_required_icon;
    /**
     * The expand and collapse icons are separate drawables rather than one icon drawn in two
     * states.
     */
    public static final int expandIcon = R.drawable.worklist_expand_icon;
    public static final int incompleteIcon = R.drawable.worklist_incomplete_icon;
    public static final int completeIcon = R.drawable.worklist_complete_icon;
    public static final int collapseIcon = R.drawable.worklist_collapse_icon;

    private TaskIcons() {
    }
}
