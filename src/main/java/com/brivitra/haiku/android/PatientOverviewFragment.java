/*
 * The overview of the open patient on a patient review screen: the patient's banner (name and
 * demographics, with the MRN) and the encounter, as the screen's patient context gives them.
 */
package com.brivitra.haiku.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.solberen.PatientContext;

/**
 * Builds its vertical layout in code on each onCreateView call. It reads the patient and encounter
 * from the hosting activity when that activity implements PatientContext; under any other host the
 * overview stays empty.
 */
public class PatientOverviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout overview = new LinearLayout(inflater.getContext());
        overview.setOrientation(LinearLayout.VERTICAL);
        // An instanceof check comes before the cast, so a host that is not a PatientContext leaves
        // the layout empty instead of throwing ClassCastException.
        if (getActivity() instanceof PatientContext) {
            PatientContext patientContext = (PatientContext) getActivity();
            TextView banner = new TextView(inflater.getContext());
            banner.setText(new PatientBannerFormatter(inflater.getContext()).format(PatientBannerFormatter.Format.DEFAULT_PATIENT_FORMAT,
                    patientContext.getPatient(), true, true));
            overview.addView(banner);
            Encounter encounter = patientContext.getEncounter();
            // The description row is added only when Encounter.exists accepts the encounter and it
            // has a non-null description.
            if (Encounter.exists(encounter) && encounter.getDescription() != null) {
                TextView description = new TextView(inflater.getContext());
                description.setText(encounter.getDescription());
                overview.addView(description);
            }
        }
        return overview;
    }
}
