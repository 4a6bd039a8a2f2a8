/*
 * Formats the patient banner that titles a patient's screens: the patient's name, followed by the
 * demographics (age and sex) in parentheses and, when asked, the MRN. A missing patient gives empty
 * text, and parts the patient lacks are left out.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.haiku.android.R;

public class PatientBannerFormatter {

    /**
     * The layouts a banner can take.
     */
    public enum Format {
        DEFAULT_PATIENT_FORMAT
    }

    /** The line under a screen's title: the same banner, the default form. */
    public static final Format SUBTITLE_FORMAT = Format.DEFAULT_PATIENT_FORMAT;

    private final Context context;

    public PatientBannerFormatter(Context context) {
        this.context = context;
    }

    /**
     * The default banner: name and demographics, without the MRN.
     */
    public CharSequence format(Patient patient) {
        return format(Format.DEFAULT_PATIENT_FORMAT, patient, true, false);
    }

    /** The banner line under a screen's patient name (dates follow the user's locale settings). */
    public CharSequence formatBanner(Patient patient, boolean includeDemographics, boolean includeMrn, DateFormatter dates) {
        return format(Format.DEFAULT_PATIENT_FORMAT, patient, includeDemographics, includeMrn);
    }

    public CharSequence format(Format format, Patient patient, boolean includeDemographics, boolean includeMrn) {
        if (patient == null) {
            return "";
        }

        StringBuilder banner = new StringBuilder();
        if (!TextUtils.isEmpty(patient.getName())) {
            banner.append(patient.getName());
        }

        CharSequence demographics = includeDemographics ? formatDemographics(patient, true, true) : "";
        if (demographics.length() > 0) {
            banner.append(banner.length() > 0 ? " (" : "(").append(demographics).append(')');
        }

        if (includeMrn && !TextUtils.isEmpty(patient.getMrn())) {
            banner.append(banner.length() > 0 ? " " : "").append(patient.getMrn());
        }
        return banner.toString();
    }

    /**
     * The name shown in place of a restricted patient's.
     */
    public CharSequence getRestrictedPatientName() {
        return context.getString(R.string.restrictedPatientName);
    }

    /**
     * Age and sex abbreviation joined by a space, for example "45 y F"; either may be left out or
     * missing.
     */
    public CharSequence formatDemographics(Patient patient, boolean includeAge, boolean includeSex) {
        String sex = !TextUtils.isEmpty(patient.getGenderAbbreviation()) ? patient.getGenderAbbreviation() : patient.getSex();
        StringBuilder demographics = new StringBuilder();
        if (includeAge && !TextUtils.isEmpty(patient.getAge())) {
            demographics.append(patient.getAge());
        }
        if (includeSex && !TextUtils.isEmpty(sex)) {
            demographics.append(demographics.length() > 0 ? " " : "").append(sex);
        }
        return demographics;
    }
}
