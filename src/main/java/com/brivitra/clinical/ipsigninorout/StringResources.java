/*
 * Strings of the reassign screen and its patient rows.
 */
package com.brivitra.clinical.ipsigninorout;

import com.brivitra.rover.R;

/**
 * String ids copied from R.string under the same names, in case-insensitive alphabetical order. An
 * underscore sorts before a letter, which is why reassign_patients_button comes before
 * reassigned_to_provider.
 */
public final class StringResources {
    public static final int deep_link_blocked = R.string.deep_link_blocked;
    public static final int not_reassigned = R.string.not_reassigned;
    public static final int ok = R.string.ok;
    public static final int provider_search_hint = R.string.provider_search_hint;
    public static final int reassign_error_message = R.string.reassign_error_message;
    public static final int reassign_finished_message = R.string.reassign_finished_message;
    public static final int reassign_patients_button = R.string.reassign_patients_button;
    public static final int reassigned_to_provider = R.string.reassigned_to_provider;
    public static final int sign_in_out_current_sign_in_time = R.string.sign_in_out_current_sign_in_time;
    public static final int sign_in_out_sign_out = R.string.sign_in_out_sign_out;
    public static final int sign_in_out_title = R.string.sign_in_out_title;
    public static final int sign_in_out_update_sign_in = R.string.sign_in_out_update_sign_in;
    /**
     * sign_in_title and sign_out_title repeat StringIds entries taken from the same R.string
     * fields, so the constant from either class gives the same string.
     */
    public static final int sign_in_title = R.string.sign_in_title;
    public static final int sign_out_failed = R.string.sign_out_failed;
    public static final int sign_out_title = R.string.sign_out_title;
}
