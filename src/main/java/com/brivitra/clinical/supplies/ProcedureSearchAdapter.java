/*
 * The supplies screen's title.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

public final class ProcedureSearchAdapter {
    public static final int supplies = R.string.supplies;
}
