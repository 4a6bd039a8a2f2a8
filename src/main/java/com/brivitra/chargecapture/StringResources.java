/*
 * Strings of the charge capture screens.
 */
package com.brivitra.chargecapture;

import com.brivitra.rover.R;

/**
 * Points the charge capture code at its strings, which it names through StringResources rather
 * than R.
 */
public final class StringResources {
    public static final int preference_list_load_error = R.string.preference_list_load_error;
    public static final int procedure_search_description = R.string.procedure_search_description;
    public static final int procedure_search_hint = R.string.procedure_search_hint;
}
