/*
 * Holds the string ids of the patient list and patient scanning screens.
 */
package com.brivitra.patientmanagement;

import com.brivitra.rover.R;

/**
 * Copies ids from the app's generated R class so patient management code can name its strings here
 * without importing com.brivitra.rover.R. Most constants keep the resource's own name, but a few
 * are renamed.
 */
public final class PatientManagementStrings {

    public static final int addPatientDisabledTitle = R.string.addPatientDisabledTitle;
    public static final int addPatientNoResults = R.string.addPatientNoResults;
    public static final int addPatientSearch = R.string.addPatientSearch;
    public static final int addPatientSearchHint = R.string.addPatientSearchHint;
    public static final int addPatientTitle = R.string.addPatientTitle;
    /**
     * Same resource as IdResources.cancel and NfcStrings.cancel, so one edit changes all three.
     */
    public static final int cancel = R.string.cancel;
    public static final int clear = R.string.clear;
    public static final int locationLabel = R.string.locationLabel;
    /**
     * Renamed: this reads R.string.patient_status_notes, the same resource name that
     * Drawables.newNotesIcon reads as a drawable, so the text and its icon share one name.
     */
    public static final int newNotes = R.string.patient_status_notes;
    /**
     * Renamed the same way: R.string.patient_status_results pairs with the drawable
     * Drawables.newResultsIcon.
     */
    public static final int newResults = R.string.patient_status_results;
    public static final int noQuickTask = R.string.noQuickTask;
    public static final int ok = R.string.ok;
    /**
     * A plain string, unlike PatientManagementPlurals.patientCount, which is a plural resource and
     * is read with a quantity.
     */
    public static final int patientCountWithLimit = R.string.patientCountWithLimit;
    public static final int patientLimitDialogMessage = R.string.patientLimitDialogMessage;
    public static final int patientLimitReachedToast = R.string.patientLimitReachedToast;
    public static final int patient_list_title = R.string.patient_list_title;
    public static final int removePatientsButton = R.string.removePatientsButton;
    public static final int removePatientsTitle = R.string.removePatientsTitle;
    public static final int quickTasksHeader = R.string.quickTasksHeader;
    public static final int quick_task_list_title = R.string.quick_task_list_title;
    public static final int quick_task_time_first_label = R.string.quick_task_time_first_label;
    public static final int quick_task_time_label = R.string.quick_task_time_label;
    public static final int quick_task_time_picker_negative = R.string.quick_task_time_picker_negative;
    public static final int quick_task_time_picker_positive = R.string.quick_task_time_picker_positive;
    public static final int quick_task_time_picker_title = R.string.quick_task_time_picker_title;
    public static final int scannedPatientProgressMessage = R.string.scannedPatientProgressMessage;
    public static final int select_date = R.string.select_date;
    public static final int serviceUnitLabel = R.string.serviceUnitLabel;
    public static final int shared_lists_folder = R.string.shared_lists_folder;
    public static final int sortHeader = R.string.sortHeader;
    public static final int system_lists_folder = R.string.system_lists_folder;
    public static final int user_lists_folder = R.string.user_lists_folder;
}
