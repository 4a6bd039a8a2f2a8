/*
 * Strings of the grouper and patient rows (counts, select-all labels, descriptions read aloud).
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

/**
 * String ids copied from R.string under the same names, in case-insensitive alphabetical order.
 * The class holds only these ids and no state.
 */
public final class ReassignViewModel {
    public static final int grouper_collapse_description = R.string.grouper_collapse_description;
    public static final int grouper_expand_description = R.string.grouper_expand_description;
    public static final int grouper_no_patients = R.string.grouper_no_patients;
    public static final int grouper_patient_count = R.string.grouper_patient_count;
    public static final int patient_assigned_provider_description = R.string.patient_assigned_provider_description;
    public static final int patient_dob_description = R.string.patient_dob_description;
    public static final int patient_mrn_description = R.string.patient_mrn_description;
    public static final int patient_room_bed_description = R.string.patient_room_bed_description;
    /**
     * Select-all and select-none are separate strings. The caller picks one, and nothing here ties
     * that choice to any selection state.
     */
    public static final int reassign_grouper_select_all = R.string.reassign_grouper_select_all;
    public static final int reassign_grouper_select_none = R.string.reassign_grouper_select_none;
}
