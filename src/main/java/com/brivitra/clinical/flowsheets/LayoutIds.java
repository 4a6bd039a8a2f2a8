/*
 * Holds layout resource identifiers: a fixed one, the column page, the voice entry rows page, the
 * device data validation page with its interval dialog title, and the spinner row.
 */
package com.brivitra.clinical.flowsheets;

import com.brivitra.rover.R;

/**
 * Layout resource identifiers.
 */
public final class LayoutIds
{
    public static final int layoutResId = 2131427342;
    public static final int columnLayout = R.layout.flowsheet_column;
    public static final int flowsheet_speech_fragment = R.layout.flowsheet_speech_fragment;
    public static final int data_validate_fragment = R.layout.data_validate_fragment;
    public static final int interval_dialog_title = R.layout.interval_dialog_title;
    public static final int spinner_item = android.R.layout.simple_spinner_item;
}
