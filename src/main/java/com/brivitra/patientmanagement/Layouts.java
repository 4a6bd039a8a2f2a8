/*
 * Holds the layout ids of the patient list screens.
 */
package com.brivitra.patientmanagement;

import com.brivitra.rover.R;

public final class Layouts {

    public static final int date_picker = R.layout.date_picker;
    public static final int patientListHeader = R.layout.patientListHeader;
    public static final int patientListItem = R.layout.patientListItem;
    public static final int patientListLayout = R.layout.patientListLayout;
    /**
     * Shares its name with the string PatientManagementStrings.quick_task_time_picker_title, but
     * this one is an R.layout id and that one an R.string id, so the two cannot stand in for each
     * other.
     */
    public static final int quick_task_time_picker_title = R.layout.quick_task_time_picker_title;
}
