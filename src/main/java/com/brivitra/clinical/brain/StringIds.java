/*
 * Resource ids of the brain screens (string), defined in src/main/res/values and layout files.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.R;

public final class StringIds {
    public static final int multi_patient_header = R.string.multi_patient_header;

    private StringIds() {
    }
}
