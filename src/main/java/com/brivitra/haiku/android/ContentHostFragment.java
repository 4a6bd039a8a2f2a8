/*
 * The arguments of an activity's drawer fragment (added under this class's name): whether the
 * activity works in a patient's chart, so the drawer lists that chart's entries.
 */
package com.brivitra.haiku.android;

import android.os.Bundle;

public final class ContentHostFragment {
    public static final String ARG_PATIENT_CONTEXT = "ContentHostFragment.PatientContext";

    private ContentHostFragment() {
    }

    public static Bundle createArguments(boolean patientContext) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_PATIENT_CONTEXT, patientContext);
        return arguments;
    }
}
