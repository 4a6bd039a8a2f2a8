/*
 * Strings of the groupers screen and the sign-in screens' titles.
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

/**
 * String ids copied from R.string under the same names, kept in case-insensitive alphabetical
 * order so a new entry has one place to go.
 */
public final class StringIds {
    public static final int add_grouper = R.string.add_grouper;
    public static final int contact_info_required_error = R.string.contact_info_required_error;
    public static final int contact_number_invalid_error = R.string.contact_number_invalid_error;
    public static final int deep_link_not_supported = R.string.deep_link_not_supported;
    public static final int dept_team_search_hint = R.string.dept_team_search_hint;
    public static final int empty_state_departments = R.string.empty_state_departments;
    public static final int empty_state_teams = R.string.empty_state_teams;
    /**
     * end_before_start_error is a separate string from shift_start_invalid_error and
     * shift_end_invalid_error, so each failed time check can show its own message.
     */
    public static final int end_before_start_error = R.string.end_before_start_error;
    public static final int end_time_picker_title = R.string.end_time_picker_title;
    public static final int navigation_blocked_message = R.string.navigation_blocked_message;
    public static final int no_provider_selected = R.string.no_provider_selected;
    public static final int nothing_selected_description = R.string.nothing_selected_description;
    public static final int now_option = R.string.now_option;
    public static final int shift_details_quick_time_button = R.string.shift_details_quick_time_button;
    public static final int shift_details_role_zero_state = R.string.shift_details_role_zero_state;
    public static final int shift_end_invalid_error = R.string.shift_end_invalid_error;
    public static final int shift_start_invalid_error = R.string.shift_start_invalid_error;
    /**
     * The three shift subtitles are separate strings, one for each combination of departments and
     * patients that their names give. The caller picks one, and nothing in this class chooses.
     */
    public static final int shift_subtitle_departments = R.string.shift_subtitle_departments;
    public static final int shift_subtitle_departments_patients = R.string.shift_subtitle_departments_patients;
    public static final int shift_subtitle_patients = R.string.shift_subtitle_patients;
    /**
     * sign_in_all and sign_in_all_with_patients, like sign_in_count and
     * sign_in_with_patients_count, are separate strings rather than one string with an option.
     */
    public static final int sign_in_all = R.string.sign_in_all;
    public static final int sign_in_all_with_patients = R.string.sign_in_all_with_patients;
    public static final int sign_in_count = R.string.sign_in_count;
    public static final int sign_in_department_counts = R.string.sign_in_department_counts;
    public static final int sign_in_dept_only_counts = R.string.sign_in_dept_only_counts;
    public static final int sign_in_or_out_title = R.string.sign_in_or_out_title;
    public static final int sign_in_team_counts = R.string.sign_in_team_counts;
    /**
     * sign_in_title and sign_out_title are the same R.string fields that StringResources copies,
     * so both classes hold equal values and one change to the resource reaches both.
     */
    public static final int sign_in_title = R.string.sign_in_title;
    public static final int sign_in_with_patients_count = R.string.sign_in_with_patients_count;
    public static final int sign_out_title = R.string.sign_out_title;
    public static final int start_time_picker_title = R.string.start_time_picker_title;
    public static final int title_sign_in = R.string.title_sign_in;
    public static final int title_sign_in_with_patients = R.string.title_sign_in_with_patients;
}
