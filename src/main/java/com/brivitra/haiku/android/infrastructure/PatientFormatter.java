/*
 * Formats a patient's details for display: the gender's title and abbreviation as the server gave
 * them, or the patient's sex where the server gave none.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.Context;
import android.text.TextUtils;

public final class PatientFormatter {
    private PatientFormatter() {
    }

    public static String getGenderTitle(Context context, Patient patient) {
        return !TextUtils.isEmpty(patient.getGenderTitle()) ? patient.getGenderTitle() : patient.getSex();
    }

    public static String getGenderAbbreviation(Context context, Patient patient) {
        return !TextUtils.isEmpty(patient.getGenderAbbreviation()) ? patient.getGenderAbbreviation() : patient.getSex();
    }
}
