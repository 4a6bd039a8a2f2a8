/*
 * Drawables of the groupers screen's rows.
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

/**
 * Each constant copies the drawable id of the same name from the R class of com.brivitra.rover, so
 * renaming or removing a drawable there stops this class from compiling. Entries stay in
 * case-insensitive alphabetical order.
 */
public final class DimenRes {
    public static final int ic_contact = R.drawable.ic_contact;
    public static final int ic_default_patient_photo = R.drawable.ic_default_patient_photo;
    public static final int ic_error = R.drawable.ic_error;
    public static final int ic_grouper_collapsed = R.drawable.ic_grouper_collapsed;
    public static final int ic_grouper_expanded = R.drawable.ic_grouper_expanded;
    public static final int ic_leave_of_absence = R.drawable.ic_leave_of_absence;
    public static final int ic_pager = R.drawable.ic_pager;
    public static final int ic_sign_in = R.drawable.ic_sign_in;
    public static final int ic_sign_out = R.drawable.ic_sign_out;
}
