/*
 * The home drawer's patient list screen: it shows the user's patient list (PatientListFragment) and
 * opens the patient the user picks through the app's patient link (OpenPatientUriParser), on the
 * patient screen's first page or on the page of the chosen action. The list is the one the user's
 * settings open at login, else the user's default list, shown in the settings' login view (the
 * brain view: each patient with what is due). Once the list has loaded its title becomes the
 * screen's title; the list's back button goes back as the back key does. While it shows, a scanned
 * wristband opens its patient (PatientBarcodeScanFragment).
 */
package com.brivitra.patientmanagement.patientlist;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.brain.BrainPatientListFragment;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.PatientBarcodeScanFragment;
import com.brivitra.patientmanagement.patientlist.model.PLList;
import com.brivitra.patientmanagement.patientlist.model.PLNodeType;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListSettings;
import com.brivitra.patientmanagement.patientlist.view.PLViewMode;

public class PatientListHostFragment extends FragmentContainer implements PatientListFragment.PatientActionListener, PatientListParent,
        PatientBarcodeScanFragment.Host {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A recreated screen gets its list back from the child fragment manager.
        if (savedInstanceState == null) {
            showFragment(PatientListFragment.class, createListArguments());
        }
        PatientBarcodeScanFragment.attachTo(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PatientBarcodeScanFragment.attachTo(this).startBarcodeReceiving();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public MenuEntry getMenuEntry() {
        return null;
    }

    @Override
    public boolean isScanEnabled() {
        return true;
    }

    private Bundle createListArguments() {
        PatientListSettings settings = new PatientListSettings(getEpicSettings());
        String listId = !TextUtils.isEmpty(settings.getLoginList()) ? settings.getLoginList() : settings.getDefaultList();
        // The user's login view picks how the list shows: the brain view shows each patient with what is due.
        Class<?> viewFragment = settings.getLoginView() == PLViewMode.PLViewBrain ? BrainPatientListFragment.class : null;
        if (getEpicSettings().hasCapability(HaikuCapability.E4C_PATIENTLIST_CAPABILITY)) {
            return PatientListFragment.createArguments(listId, viewFragment, null);
        }
        // Servers without the newer service load the list through the legacy one, which takes the
        // list as a directory node; the user's list is taken as one of the user's own lists.
        PLList list = new PLList();
        list.setListID(listId);
        list.setLegacyListType(PLNodeType.PLNodeUserList);
        Bundle args = PatientListFragment.createLegacyArguments(list, settings);
        args.putSerializable("EditPatientListViewFragment", viewFragment);
        return args;
    }

    @Override
    public void onPatientOpened(PLPatient patient, OpenPatientSource source) {
        OpenPatientUriParser.openWithoutMenuEntry(requireContext(), patient.getID(), patient.getDAT(), source);
    }

    @Override
    public void onPatientMenuAction(PLPatient patient, MenuEntry menuEntry, OpenPatientUriParser.Options options, OpenPatientSource source) {
        OpenPatientUriParser.openWithMenuEntry(requireContext(), menuEntry, patient.getID(), patient.getDAT(), source, null);
    }

    @Override
    public void onBackAction() {
        requireActivity().onBackPressed();
    }

    @Override
    public void clearProgress() {
        showContent();
    }

    @Override
    public void notifyLoaded() {
        Fragment shown = getShownFragment();
        if (shown instanceof PatientListFragment && ((PatientListFragment) shown).getPatientList() != null
                && ((PatientListFragment) shown).getPatientList().getItemTitle() != null) {
            setTitle(((PatientListFragment) shown).getPatientList().getItemTitle());
        }
    }
}
