/*
 * Resource ids of the brain screens (drawable), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

/**
 * Copies drawable entries of the brain R class, each field carrying its resource's name, so a
 * renamed drawable fails to compile here.
 */
public final class DrawableRes {
    /**
     * The flowsheets, lab, medication, worklist and linkedMedication families each have a base
     * drawable plus Complete and HighPriority variants. The two medication families also have a
     * Pended variant.
     */
    public static final int flowsheets = R.drawable.flowsheets;
    public static final int flowsheetsComplete = R.drawable.flowsheetsComplete;
    public static final int flowsheetsHighPriority = R.drawable.flowsheetsHighPriority;
    /**
     * The ic_ families (administration, flowsheets, lab, work_list) use the _complete and
     * _high_priority suffixes. They are separate resources from the camelCase drawables with
     * similar names.
     */
    public static final int ic_administration = R.drawable.ic_administration;
    public static final int ic_administration_complete = R.drawable.ic_administration_complete;
    public static final int ic_administration_high_priority = R.drawable.ic_administration_high_priority;
    /**
     * ic_date and ic_time have no state variants.
     */
    public static final int ic_date = R.drawable.ic_date;
    public static final int ic_flowsheets = R.drawable.ic_flowsheets;
    public static final int ic_flowsheets_complete = R.drawable.ic_flowsheets_complete;
    public static final int ic_flowsheets_high_priority = R.drawable.ic_flowsheets_high_priority;
    public static final int ic_lab = R.drawable.ic_lab;
    public static final int ic_lab_complete = R.drawable.ic_lab_complete;
    public static final int ic_lab_high_priority = R.drawable.ic_lab_high_priority;
    public static final int ic_time = R.drawable.ic_time;
    public static final int ic_work_list = R.drawable.ic_work_list;
    public static final int ic_work_list_complete = R.drawable.ic_work_list_complete;
    public static final int ic_work_list_high_priority = R.drawable.ic_work_list_high_priority;
    /**
     * instructions_icon stands alone, like menuEntryIndicator, pended_icon and time_background
     * further down.
     */
    public static final int instructions_icon = R.drawable.instructions_icon;
    public static final int lab = R.drawable.lab;
    public static final int labComplete = R.drawable.labComplete;
    public static final int labHighPriority = R.drawable.labHighPriority;
    /**
     * The three link drawables line up by name with the linked_med tooltip strings in
     * BrainStrings.
     */
    public static final int linkAnd = R.drawable.linkAnd;
    public static final int linkFollowedBy = R.drawable.linkFollowedBy;
    public static final int linkOr = R.drawable.linkOr;
    public static final int linkedMedication = R.drawable.linkedMedication;
    public static final int linkedMedicationComplete = R.drawable.linkedMedicationComplete;
    public static final int linkedMedicationHighPriority = R.drawable.linkedMedicationHighPriority;
    public static final int linkedMedicationPended = R.drawable.linkedMedicationPended;
    public static final int medication = R.drawable.medication;
    public static final int medicationComplete = R.drawable.medicationComplete;
    public static final int medicationHighPriority = R.drawable.medicationHighPriority;
    public static final int medicationPended = R.drawable.medicationPended;
    public static final int menuEntryIndicator = R.drawable.menuEntryIndicator;
    public static final int pended_icon = R.drawable.pended_icon;
    public static final int time_background = R.drawable.time_background;
    public static final int worklist = R.drawable.worklist;
    public static final int worklistComplete = R.drawable.worklistComplete;
    public static final int worklistHighPriority = R.drawable.worklistHighPriority;

    /**
     * The private constructor blocks instances.
     */
    private DrawableRes() {
    }
}
