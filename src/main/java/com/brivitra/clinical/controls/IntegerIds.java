/*
 * Holds the integer resource ids of the shared clinical controls' text entry limits.
 */
package com.brivitra.clinical.controls;

import com.brivitra.rover.R;

public final class IntegerIds {

    public static final int maxNumericLength = R.integer.maxNumericLength;
    public static final int maxTextLength = R.integer.maxTextLength;
}
