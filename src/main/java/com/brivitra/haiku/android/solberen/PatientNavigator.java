/*
 * Opens a patient for a patient screen. The screen (a PatientChangeListener activity) hands over a
 * patient bundle (createPatientBundle / openPatientBundle: the patient and encounter ids, whether a
 * deep link may open it, and the source); openPatient adds a view-less opener fragment to the
 * screen, which first has the user break the glass where the record asks for it (BtgManager), then
 * loads the patient's open-patient context (OpenPatientFragment) and tells the screen the patient
 * and encounter. A refused or cancelled check ends the screen; a failed one, or no patient coming
 * back, finishes it with a message.
 * hasOpenPatient tells a screen an open it started is still running; remove forgets the screen
 * and drops its opener. The loaded patient is kept in sharedPatientHolder and in the patient
 * context's SharedPatientHolder.
 */
package com.brivitra.haiku.android.solberen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.btg.BtgAction;
import com.brivitra.haiku.android.infrastructure.btg.BtgDialogs;
import com.brivitra.haiku.android.infrastructure.btg.BtgManager;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientEntity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class PatientNavigator {

    /**
     * A screen that opens a patient: it hears the loaded patient, or is finished with a message.
     */
    public interface PatientChangeListener extends PatientLoadedListener {
        void finishWithMessage(String message);
    }

    private static final String PATIENT_ID = "PatientID_Key";
    private static final String ENCOUNTER_ID = "EncounterID_Key";
    private static final String ALLOWS_DEEP_LINK = "AllowsDeepLink_Key";
    private static final String OPEN_PATIENT_SOURCE = "OpenPatientSource_Key";
    private static final String OPENER_TAG = PatientNavigator.class.getName();

    /** The patient last loaded through the navigator. */
    public static final SharedPatientHolder sharedPatientHolder = new SharedPatientHolder();

    private static final Set<PatientChangeListener> opening = Collections.newSetFromMap(new WeakHashMap<PatientChangeListener, Boolean>());

    private PatientNavigator() {
    }

    public static Bundle createPatientBundle(String patientId, String encounterId, boolean allowsDeepLink, OpenPatientSource source) {
        Bundle bundle = new Bundle();
        bundle.putString(PATIENT_ID, patientId);
        bundle.putString(ENCOUNTER_ID, encounterId);
        bundle.putBoolean(ALLOWS_DEEP_LINK, allowsDeepLink);
        bundle.putSerializable(OPEN_PATIENT_SOURCE, source);
        return bundle;
    }

    public static Bundle openPatientBundle(Patient patient, Encounter encounter, boolean allowsDeepLink, OpenPatientSource source) {
        return createPatientBundle(patient.getID(), Encounter.getDAT(encounter), allowsDeepLink, source);
    }

    public static boolean hasOpenPatient(PatientChangeListener listener) {
        synchronized (opening) {
            return opening.contains(listener);
        }
    }

    public static void openPatient(PatientChangeListener listener, Bundle patientBundle) {
        if (patientBundle == null) {
            return;
        }
        synchronized (opening) {
            opening.add(listener);
        }
        FragmentManager manager = ((FragmentActivity) listener).getSupportFragmentManager();
        Fragment previous = manager.findFragmentByTag(OPENER_TAG);
        Opener opener = new Opener();
        opener.setArguments(new Bundle(patientBundle));
        if (previous != null) {
            manager.beginTransaction().remove(previous).add(opener, OPENER_TAG).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().add(opener, OPENER_TAG).commitAllowingStateLoss();
        }
    }

    public static void remove(PatientChangeListener listener) {
        synchronized (opening) {
            opening.remove(listener);
        }
        if (listener instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) listener).getSupportFragmentManager();
            Fragment opener = manager.findFragmentByTag(OPENER_TAG);
            if (opener != null && !manager.isDestroyed()) {
                manager.beginTransaction().remove(opener).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The view-less fragment that opens the patient of its arguments for its activity.
     */
    public static class Opener extends BaseFragment implements BtgDialogs.BtgCallback, OpenPatientFragment.OpenPatientListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Patient patient = new Patient();
                patient.setID(getArguments().getString(PATIENT_ID));
                BtgManager.check(this, patient, getArguments().getString(ENCOUNTER_ID), getSource(), BtgAction.OpenChart);
            }
        }

        private OpenPatientSource getSource() {
            OpenPatientSource source = (OpenPatientSource) getArguments().getSerializable(OPEN_PATIENT_SOURCE);
            return source != null ? source : OpenPatientSource.Unspecified;
        }

        private PatientChangeListener getListener() {
            return getActivity() instanceof PatientChangeListener && hasOpenPatient((PatientChangeListener) getActivity())
                    ? (PatientChangeListener) getActivity() : null;
        }

        @Override
        public void onBtgOverride() {
            BtgManager.release(this);
            String encounterId = getArguments().getString(ENCOUNTER_ID);
            OpenPatientFragment.show(this, getArguments().getString(PATIENT_ID), encounterId != null ? encounterId : "", null, null, null, null, false, getSource());
        }

        @Override
        public void onBtgDeclined() {
            end(null);
        }

        @Override
        public void onBtgCancelled() {
            end(null);
        }

        @Override
        public void onBtgError(CommandError error) {
            end(error);
        }

        private void end(CommandError error) {
            BtgManager.release(this);
            PatientChangeListener listener = getListener();
            if (listener == null) {
                return;
            }
            remove(listener);
            if (error != null) {
                listener.finishWithMessage(error.getMessage());
            } else {
                getActivity().finish();
            }
        }

        @Override
        public void onOpenPatientLoaded(OpenPatientEntity open) {
            PatientChangeListener listener = getListener();
            if (listener == null) {
                return;
            }
            if (open.Patient == null) {
                remove(listener);
                listener.finishWithMessage(null);
                return;
            }
            OpenPatientSource source = getSource();
            sharedPatientHolder.onPatientLoaded(open.Patient, open.Encounter, source);
            if (getEpicSettings() != null) {
                getEpicSettings().sharedObject(SharedPatientHolder.class).onPatientLoaded(open.Patient, open.Encounter, source);
            }
            remove(listener);
            listener.onPatientLoaded(open.Patient, open.Encounter, source);
        }
    }
}
