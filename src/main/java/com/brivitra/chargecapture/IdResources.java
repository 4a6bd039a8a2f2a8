/*
 * View ids of the charge capture screens.
 */
package com.brivitra.chargecapture;

import com.brivitra.rover.R;

/**
 * Gathers the app's R.id values under one class so the charge capture code names its views through
 * IdResources rather than R directly.
 */
public final class IdResources {
    public static final int charge_capture_container = R.id.charge_capture_container;
    public static final int edittext_common = R.id.edittext_common;
    public static final int layout_edittext = R.id.layout_edittext;
    public static final int preference_list_container = R.id.preference_list_container;
    public static final int procedure_results = R.id.procedure_results;
    public static final int recycler_view = R.id.recycler_view;
    public static final int search_layout = R.id.search_layout;
}
