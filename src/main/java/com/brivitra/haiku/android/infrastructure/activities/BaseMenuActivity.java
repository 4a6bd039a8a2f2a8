/*
 * A screen with the drawer menu of the user's entries that works in a patient context of its own.
 * A new screen opens the patient its launch hands over (the PatientNavigator patient bundle an
 * OpenPatient navigation attaches), when the screen hears patient loads. The menu's pages open
 * here as HaikuActivity opens them until a patient is open, then in the patient screen the
 * subclass names (getPatientActivityClass). closePatient marks the patient closing and
 * ends the patient context.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.android.EpicContexts;
import com.brivitra.communication.ContextType;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentConfig;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.solberen.PatientNavigator;
import com.brivitra.haiku.android.solberen.SharedPatientHolder;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.text.OpenPatientUriParser;

public abstract class BaseMenuActivity extends HaikuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getEpicApplicationContext() != null && !getEpicApplicationContext().isContextType(ContextType.PATIENT)) {
            setApplicationContext(EpicContexts.createPatientContext(this, true));
        }
        super.onCreate(savedInstanceState);

        Bundle patientBundle = DateTimeResultParser.getExtras(getIntent());
        if (savedInstanceState == null && !patientBundle.isEmpty() && this instanceof PatientNavigator.PatientChangeListener) {
            PatientNavigator.openPatient((PatientNavigator.PatientChangeListener) this, patientBundle);
        }
    }

    @Override
    protected boolean hasDrawer() {
        return true;
    }

    /**
     * The screen a feature page opens in for the open patient.
     */
    protected abstract Class<? extends Activity> getPatientActivityClass(NavigationEntry selectedMenuEntry);

    /**
     * Whether a patient this screen opens may be opened from a link.
     */
    protected boolean allowsDeepLink() {
        return false;
    }

    /**
     * The menu's pages go through launchMenuEntry.
     */
    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        if (event.getEntry().getKind() == MenuEntry.MenuEntryKind.ContentFragment) {
            launchMenuEntry(event.getEntry(), event.shouldReplace(), event.getBundle());
            return true;
        }
        return super.onNavigationChangeRequested(event);
    }

    /**
     * Opens the entry a launch's link names, with the launch's extras.
     */
    protected void openMenuEntry(NavigationEntry menuEntry, boolean force, Bundle extras, Uri data) {
        launchMenuEntry(menuEntry, force, extras);
    }

    /**
     * Opens a page in the patient screen for the open patient (its link names the page); without
     * an open patient the page opens here.
     */
    protected void launchMenuEntry(NavigationEntry menuEntry, boolean force, Bundle extras) {
        PatientContext patientContext = this instanceof PatientContext ? (PatientContext) this : null;
        if (patientContext == null || patientContext.getPatient() == null) {
            navigateAndPresent(menuEntry, force, extras);
            return;
        }
        Intent intent = new Intent(this, getPatientActivityClass(menuEntry))
                .setData(OpenPatientUriParser.buildUri(menuEntry.getMenuEntry(), patientContext.getPatient().getID(),
                        Encounter.getDAT(patientContext.getEncounter()), patientContext.getOriginalOpenPatientSource(), null))
                .putExtra("Patient", patientContext.getPatient())
                .putExtra("Encounter", patientContext.getEncounter())
                .putExtra("OpenPatientSource", patientContext.getOriginalOpenPatientSource());
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Shows a fragment as this screen's content, made as the config says.
     */
    protected <F extends Fragment> void showFragment(Class<F> fragmentClass, FragmentConfig.Callback<F> callback) {
        FragmentConfig<F> config = new FragmentConfig<>();
        if (callback != null) {
            callback.configure(config);
        }
        F fragment;
        if (config.getFactory() != null) {
            fragment = config.getFactory().create();
        } else {
            fragment = fragmentClass.cast(getSupportFragmentManager().getFragmentFactory().instantiate(fragmentClass.getClassLoader(), fragmentClass.getName()));
        }
        if (config.getCallback() != null) {
            config.getCallback().onFragmentCreated(fragment);
        }
        getSupportFragmentManager().beginTransaction().replace(getContentFrameId(), fragment, fragmentClass.getName()).commitAllowingStateLoss();
    }

    /**
     * The patient's screens are told to close it, and the patient context ends.
     */
    public void closePatient() {
        if (getEpicApplicationContext() == null || !getEpicApplicationContext().isContextType(ContextType.PATIENT)) {
            return;
        }
        getEpicSettings().sharedObject(SharedPatientHolder.class).markPatientClosing();
        getEpicApplicationContext().close();
    }
}
