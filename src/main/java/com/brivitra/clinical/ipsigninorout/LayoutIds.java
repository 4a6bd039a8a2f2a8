/*
 * Layouts of the groupers screen and its rows.
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

/**
 * Layout ids copied from R.layout under the same names, in case-insensitive alphabetical order.
 * Each names one layout file, so renaming or removing that file stops this class from compiling.
 */
public final class LayoutIds {
    public static final int fragment_groupers = R.layout.fragment_groupers;
    public static final int grouper_add_item = R.layout.grouper_add_item;
    /**
     * grouper_item and grouper_patient_item are two layouts, so grouper rows and patient rows are
     * inflated from different files.
     */
    public static final int grouper_item = R.layout.grouper_item;
    public static final int grouper_patient_item = R.layout.grouper_patient_item;
    public static final int groupers_container_fragment = R.layout.groupers_container_fragment;
    public static final int shift_details_fragment = R.layout.shift_details_fragment;
    public static final int shift_length_cell = R.layout.shift_length_cell;
    public static final int sign_in_item_cell = R.layout.sign_in_item_cell;
    public static final int sign_in_or_out_fragment = R.layout.sign_in_or_out_fragment;
}
