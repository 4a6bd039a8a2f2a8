/*
 * Strings of the groupers screen and the sign-in screens' titles.
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

public final class StringIds {
    public static final int add_grouper = R.string.add_grouper;
    public static final int deep_link_not_supported = R.string.deep_link_not_supported;
    public static final int dept_team_search_hint = R.string.dept_team_search_hint;
    public static final int empty_state_departments = R.string.empty_state_departments;
    public static final int empty_state_teams = R.string.empty_state_teams;
    public static final int no_provider_selected = R.string.no_provider_selected;
    public static final int sign_in_all = R.string.sign_in_all;
    public static final int sign_in_all_with_patients = R.string.sign_in_all_with_patients;
    public static final int sign_in_count = R.string.sign_in_count;
    public static final int sign_in_department_counts = R.string.sign_in_department_counts;
    public static final int sign_in_dept_only_counts = R.string.sign_in_dept_only_counts;
    public static final int sign_in_or_out_title = R.string.sign_in_or_out_title;
    public static final int sign_in_team_counts = R.string.sign_in_team_counts;
    public static final int sign_in_with_patients_count = R.string.sign_in_with_patients_count;
    public static final int title_sign_in = R.string.title_sign_in;
    public static final int title_sign_in_with_patients = R.string.title_sign_in_with_patients;
}
