/*
 * Layout ids of the LDA location clarification dialog and its rows.
 */
package com.brivitra.clinical.flowsheets;

import com.brivitra.rover.R;

public final class FlowsheetsLayouts {
    public static final int clarify_lda_location_dialog = R.layout.clarify_lda_location_dialog;
    public static final int clarify_lda_location_row = R.layout.clarify_lda_location_row;
}
