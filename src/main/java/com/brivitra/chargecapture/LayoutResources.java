/*
 * Layouts of the charge capture screens.
 */
package com.brivitra.chargecapture;

import com.brivitra.rover.R;

/**
 * Points the charge capture code at its layouts, which it names through LayoutResources rather
 * than R.
 */
public final class LayoutResources {
    public static final int charge_capture_activity = R.layout.charge_capture_activity;
    public static final int fragment_listofvalues = R.layout.fragment_listofvalues;
    public static final int procedure_search_fragment = R.layout.procedure_search_fragment;
}
