/*
 * Makes the patient overview a patient review screen shows (PatientOverviewFragment).
 */
package com.brivitra.haiku.android;

import com.brivitra.haiku.android.infrastructure.dialogs.FragmentConfig;

/**
 * Hands out a FragmentConfig.Factory whose create method builds a new PatientOverviewFragment on
 * each call, so every caller gets its own instance.
 */
public final class PatientOverviewFactory {
    private PatientOverviewFactory() {
    }

    public static FragmentConfig.Factory<PatientOverviewFragment> create() {
        return new FragmentConfig.Factory<PatientOverviewFragment>() {
            @Override
            public PatientOverviewFragment create() {
                return new PatientOverviewFragment();
            }
        };
    }
}
