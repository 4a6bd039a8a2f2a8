/*
 * Resource ids of the brain screens (string), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

/**
 * Copies string entries of the brain module's generated R class into named int constants, each
 * field carrying its resource's exact name. Because every value is read from R, renaming or
 * deleting a string resource breaks this class at compile time rather than at runtime.
 */
public final class BrainStrings {
    /**
     * Fields are sorted by plain character order, where capitals come before the underscore and
     * the underscore before lowercase letters. That is why brainActivityTitle comes before
     * brain_hide_completed, and taskVitalsHeader before tasks_interval_header; a new entry should
     * be placed the same way.
     */
    public static final int add_task_reminder_prefix = R.string.add_task_reminder_prefix;
    public static final int add_tasks_tooltip = R.string.add_tasks_tooltip;
    public static final int appointment_event_type = R.string.appointment_event_type;
    public static final int brainActivityTitle = R.string.brainActivityTitle;
    public static final int brain_hide_completed = R.string.brain_hide_completed;
    /**
     * The brain_no_patients_ strings are a title, a message and a sign-in-unavailable variant,
     * kept together by their shared prefix.
     */
    public static final int brain_no_patients_message = R.string.brain_no_patients_message;
    public static final int brain_no_patients_sign_in_unavailable = R.string.brain_no_patients_sign_in_unavailable;
    public static final int brain_no_patients_title = R.string.brain_no_patients_title;
    public static final int brain_sign_in_subtitle = R.string.brain_sign_in_subtitle;
    public static final int brain_sign_in_title = R.string.brain_sign_in_title;
    public static final int brain_title = R.string.brain_title;
    public static final int brain_too_many_patients = R.string.brain_too_many_patients;
    public static final int brain_tooltip_admin_instructions = R.string.brain_tooltip_admin_instructions;
    public static final int brain_tooltip_administration = R.string.brain_tooltip_administration;
    public static final int brain_tooltip_flowsheets = R.string.brain_tooltip_flowsheets;
    public static final int brain_tooltip_high_priority = R.string.brain_tooltip_high_priority;
    public static final int brain_tooltip_lab = R.string.brain_tooltip_lab;
    /**
     * The linked_med tooltips come as a default plus and, followed_by and or forms, which line up
     * by name with the linkAnd, linkFollowedBy and linkOr drawables in DrawableRes.
     */
    public static final int brain_tooltip_linked_med_and = R.string.brain_tooltip_linked_med_and;
    public static final int brain_tooltip_linked_med_default = R.string.brain_tooltip_linked_med_default;
    public static final int brain_tooltip_linked_med_followed_by = R.string.brain_tooltip_linked_med_followed_by;
    public static final int brain_tooltip_linked_med_or = R.string.brain_tooltip_linked_med_or;
    public static final int brain_tooltip_pended = R.string.brain_tooltip_pended;
    public static final int brain_tooltip_worklist = R.string.brain_tooltip_worklist;
    /**
     * Event type names are appointment, case, class and patient_created; the sort order spreads
     * them through the list instead of grouping them.
     */
    public static final int case_event_type = R.string.case_event_type;
    public static final int character_not_supported = R.string.character_not_supported;
    public static final int class_event_type = R.string.class_event_type;
    public static final int collectButtonTitle = R.string.collectButtonTitle;
    public static final int completionResultTitle = R.string.completionResultTitle;
    public static final int completionToastMessage = R.string.completionToastMessage;
    public static final int discontinued = R.string.discontinued;
    public static final int documentButtonTitle = R.string.documentButtonTitle;
    public static final int doneMessage = R.string.doneMessage;
    public static final int errorMessageResId = R.string.errorMessageResId;
    public static final int errorTitleResId = R.string.errorTitleResId;
    /**
     * The event_ strings differ only in their suffix after the shared prefix.
     */
    public static final int event_additional_info = R.string.event_additional_info;
    public static final int event_confidential = R.string.event_confidential;
    public static final int event_count = R.string.event_count;
    public static final int event_external = R.string.event_external;
    public static final int event_hidden = R.string.event_hidden;
    public static final int event_remote_deployment = R.string.event_remote_deployment;
    public static final int instructions_label = R.string.instructions_label;
    /**
     * Names ending in _format are format strings, as is mar_action_format below.
     */
    public static final int last_admin_action_format = R.string.last_admin_action_format;
    public static final int lookbackMessage = R.string.lookbackMessage;
    public static final int mar_action_format = R.string.mar_action_format;
    public static final int noAccessMessage = R.string.noAccessMessage;
    public static final int noTasks = R.string.noTasks;
    /**
     * Another constant named ok exists in ComponentStrings but reads com.brivitra.rover.R, a
     * different R class, so the two need not hold the same id.
     */
    public static final int ok = R.string.ok;
    public static final int order_status_title = R.string.order_status_title;
    public static final int patient_created_event_type = R.string.patient_created_event_type;
    public static final int prn_tasks_tooltip = R.string.prn_tasks_tooltip;
    public static final int showCartOnResume = R.string.showCartOnResume;
    public static final int skipButtonTitle = R.string.skipButtonTitle;
    public static final int skipped = R.string.skipped;
    /**
     * The task*Header strings form one group, from taskAllCompleteHeader to taskVitalsHeader;
     * tasks_interval_header follows them only because of the sort order.
     */
    public static final int taskAllCompleteHeader = R.string.taskAllCompleteHeader;
    public static final int taskAllRemainingHeader = R.string.taskAllRemainingHeader;
    public static final int taskCommentsHeader = R.string.taskCommentsHeader;
    public static final int taskLabsHeader = R.string.taskLabsHeader;
    public static final int taskMedicationsHeader = R.string.taskMedicationsHeader;
    public static final int taskVitalsHeader = R.string.taskVitalsHeader;
    public static final int tasks_interval_header = R.string.tasks_interval_header;
    public static final int tbd_icon_descriptor = R.string.tbd_icon_descriptor;
    public static final int unacknowledged_orders_tooltip = R.string.unacknowledged_orders_tooltip;
    public static final int unavailableMessage = R.string.unavailableMessage;
    public static final int undoButtonTitle = R.string.undoButtonTitle;
    public static final int unsupportedDocumentMessage = R.string.unsupportedDocumentMessage;
    public static final int unsupportedTaskTypeMessage = R.string.unsupportedTaskTypeMessage;

    /**
     * The private constructor blocks instances; the class is only a holder for static constants.
     */
    private BrainStrings() {
    }
}
