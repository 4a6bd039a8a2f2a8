/*
 * Layout resource ids of the care plan screens (the editable text view).
 */
package app.res;

import com.brivitra.rover.R;

/**
 * Layout resource ids for LayoutInflater.inflate or setContentView; the constants cover the care
 * plan's rows, editors, dialogs and fragments, not only the editable text view.
 */
public final class LayoutIds {
    /**
     * Private, so the class is never instantiated; all its members are static.
     */
    private LayoutIds() {
    }

    /**
     * Each constant copies its layout's name in R, which is why snake_case and camelCase names sit
     * side by side.
     */
    public static final int editable_text_view = R.layout.editable_text_view;
    public static final int addTaskRow = R.layout.addTaskRow;
    public static final int careplanMessage = R.layout.careplanMessage;
    public static final int edit_text_dialog = R.layout.edit_text_dialog;
    public static final int goalEditLayout = R.layout.goalEditLayout;
    public static final int goalEditVisitLayout = R.layout.goalEditVisitLayout;
    public static final int goalRow = R.layout.goalRow;
    public static final int interventionRow = R.layout.interventionRow;
    public static final int intervention_edit_fragment = R.layout.intervention_edit_fragment;
    public static final int intervention_pager_fragment = R.layout.intervention_pager_fragment;
    public static final int layout_editable = R.layout.layout_editable;
    public static final int layout_problem_label = R.layout.layout_problem_label;
    public static final int layout_problem_row = R.layout.layout_problem_row;
    public static final int layout_read_only = R.layout.layout_read_only;
    public static final int problemListLayout = R.layout.problemListLayout;
    public static final int problemsFragment = R.layout.problemsFragment;
    public static final int spacerRow = R.layout.spacerRow;
    public static final int taskEditLayout = R.layout.taskEditLayout;
    /**
     * taskRow is the one constant whose name differs from its resource: it points at
     * R.layout.goalTaskRow, so renaming that layout means updating this line.
     */
    public static final int taskRow = R.layout.goalTaskRow;
}
