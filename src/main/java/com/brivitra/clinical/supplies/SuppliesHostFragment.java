/*
 * Hosts the supplies screen for the open patient. Once the activity exists, it titles the
 * container with the patient's name and with a subtitle built by the activity. It then shows
 * SupplyFragment when the patient context has an encounter with a non-empty DAT, and
 * SimpleLayoutFragment otherwise. The progress bar is shown last, after the child fragment has
 * been requested; the page shows the content once it has loaded.
 */
package com.brivitra.clinical.supplies;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.fragments.SimpleLayoutFragment;
import com.brivitra.haiku.android.MenuFragment;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;

@MenuFragment
public class SuppliesHostFragment extends FragmentContainer {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The object from getActivity() is cast to both PatientContext and RoverPatientActivity, so it must
        // be both, or these lines throw ClassCastException.
        setTitle(((PatientContext) getActivity()).getPatient().getName());
        setSubtitle(((RoverPatientActivity) getActivity()).buildPatientTitle());

        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        // A missing encounter and an encounter whose DAT is null or empty both fall back to
        // SimpleLayoutFragment; only an encounter that has a DAT reaches SupplyFragment.
        if (!(encounter != null && !TextUtils.isEmpty(encounter.getDAT()))) {
            showFragment(SimpleLayoutFragment.class, null, SimpleLayoutFragment.class.getName(), true);
        } else {
            showFragment(SupplyFragment.class, null, SupplyFragment.class.getName(), true);
        }
        showProgressBar();
    }

    /** Shown once the supplies page has loaded. */
    @Override
    public void showContent() {
        super.showContent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view comes straight from FragmentContainer with nothing added.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }
}
