/*
 * The patient list's screen in the user's own menu (the home drawer): key "patientlist", titled as
 * the list screen, shown by PatientListHostFragment. It names no security point, so every user who
 * reaches the drawer has it.
 */
package com.brivitra.patientmanagement.patientlist;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.patientmanagement.PatientManagementStrings;

public class PatientListNavigationDetails extends NavigationDetails {

    @Override
    public String getNavigationKey() {
        return "patientlist";
    }

    @Override
    public int getTitleResId() {
        return PatientManagementStrings.patient_list_title;
    }

    @Override
    public NavigationScope getNavigationScope() {
        return NavigationScope.User;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return PatientListHostFragment.class;
    }
}
