/*
 * Menu-based patient review screen that keeps no patient fields of its own. Patient, encounter and
 * source are all read from the SharedPatientHolder of the current context, and every getter
 * returns null or Unspecified when that context is missing. When PatientNavigator reports a loaded
 * patient, onPatientLoaded stores it in the holder and opens the menu entry named by the launch
 * URI. It also sets up the overview transition when the layout has a container for it, and records
 * the patient id. After recreation and on every onResume the screen closes the patient if the
 * holder is gone or asks for closing, and closing always finishes the activity.
 */
package com.brivitra.haiku.android.solberen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.widget.Toast;

import com.brivitra.android.PatientHost;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.PatientOverviewFactory;
import com.brivitra.haiku.android.PatientOverviewFragment;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.TransitionIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.activities.BaseMenuActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentConfig;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentNavigator;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.android.text.PatientIdRecorder;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public class PatientReviewActivity extends BaseMenuActivity implements PatientContext, PatientHost, PatientNavigator.PatientChangeListener, MenuHosts.MenuHost {

    @Override
    public void closePatient() {
        // Whatever the inherited close does, this screen always finishes afterward.
        super.closePatient();
        this.finish();
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {

        super.onContentReady(savedInstanceState);

        // These checks apply only to a recreated activity with a live context; a first launch
        // waits for onPatientLoaded instead.
        if (savedInstanceState == null || this.getEpicContext() == null) {
            return;
        }

        /* If our patient is still set in Epic (i.e., we have an epic context active), but we don't have a valid
         * patient in our activity context (either a valid HaikuPatient, or if we lack a patient context, we don't
         * have access to the patient context to verify it's patient open state), close the patient and finish. */
        if (!PatientNavigator.hasOpenPatient(this) && (this.getPatientHolder() == null || this.getPatient() == null || this.getPatientHolder().shouldClosePatient())) {
            closePatient();
        }
    }

    @Override
    public SharedPatientHolder getPatientHolder() {
        // Null when no context exists; the getters below treat that as no patient.
        if (this.getEpicContext() == null)
            return null;

        return this.getEpicContext().sharedObject(SharedPatientHolder.class);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then lets the inherited handler consume it, and only
        // otherwise closes the patient before the default back behavior.
        if (isDrawerOpened()) {
            closeDrawer();
        }
        else if (!isBackHandled()) {
            closePatient();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a patient closed elsewhere while this screen was in the
        // background ends the screen on return.
        if (getPatientHolder() == null || getPatientHolder().shouldClosePatient()) {
            closePatient();
        }
    }

    private void openMenuEntryFromIntent() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }

        // A missing URI, an empty menu key or an unknown key ends silently; only a known entry
        // absent from this menu shows a toast.
        String menuId = OpenPatientUriParser.getTargetEntryKey(uri);
        if (TextUtils.isEmpty(menuId)) {
            return;
        }

        MenuEntry menuEntry = MenuEntry.getFromKey(menuId);
        if (menuEntry == null) {
            return;
        }

        NavigationEntry menuItem = findEntry(menuEntry);
        if (menuItem != null) {
            // The launch extras and URI are passed on to the entry being opened.
            openMenuEntry(menuItem, false, getIntent().getExtras(), getIntent().getData());
        }
        else {
            Toast.makeText(this, getString(StringIds.menuEntryUnavailable), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean isPatientOpen() {
        // Without a context no patient can be open.
        SharedPatientHolder patientHolder = getPatientHolder();
        if (patientHolder == null) {
            return false;
        }

        return patientHolder.isPatientOpen();
    }

    @Override
    public void finishWithMessage(String message) {
        // Same toast choice as in BasePatientActivity, but the screen ends through closePatient,
        // which also finishes it.
        PatientNavigator.remove(this);

        // TODO: We should show the error in a better way than a toast.
        if (message == null || message.isEmpty()) {
            Toast.makeText(this, getString(StringIds.errorGeneric), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, getString(StringIds.errorWithReason, message), Toast.LENGTH_LONG).show();
        }
        closePatient();

    }

    @Override
    protected Class<? extends Activity> getPatientActivityClass(final NavigationEntry selectedMenuEntry) {
        // Every menu entry opens in PatientHolderActivity, whatever is selected.
        return PatientHolderActivity.class;
    }

    @Override
    protected int getAppBarLayoutId() {

        if (DeviceTypes.isTablet()) {
            return super.getAppBarLayoutId();
        }

        // Phones use the menu app bar here, not the patient app bar of the other patient
        // activities.
        return ResourceIds.menuAppBarLayout;
    }

    protected void setupTransitions() {
        final FragmentNavigator.FragmentCallback<PatientOverviewFragment> callback;

        // Only provide a patient transition if we are running on a Lollipop or more advanced device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Once the overview fragment is created, this gives it the patientEnter transition;
            // below Lollipop the callback is null and no transition is set here.
            callback = new FragmentNavigator.FragmentCallback<PatientOverviewFragment>() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onFragmentCreated(final PatientOverviewFragment fragment) {

                    final TransitionInflater inflater = TransitionInflater.from(PatientReviewActivity.this);
                    fragment.setEnterTransition(inflater.inflateTransition(TransitionIds.patientEnter));
                }
            };
        }
        else {
            callback = null;
        }

        showFragment(
                PatientOverviewFragment.class,
                new FragmentConfig.Callback<PatientOverviewFragment>() {
                    @Override
                    public void configure(FragmentConfig<PatientOverviewFragment> config) {
                        config.setFactory(PatientOverviewFactory.create());
                        config.setCallback(callback);
                    }
                });
    }

    @Override
    public void finishActivity() {
        // Unlike BasePatientActivity this also closes the patient, and closePatient finishes the
        // screen.
        PatientNavigator.remove(this);
        closePatient();
    }

    @Override
    public Encounter getEncounter() {
        SharedPatientHolder patientHolder = getPatientHolder();

        if (patientHolder == null) {
            return null;
        }

        return patientHolder.getEncounter();
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        SharedPatientHolder patientHolder = getPatientHolder();

        if (patientHolder == null) {
            // Returns Unspecified rather than null when no context exists.
            return OpenPatientSource.Unspecified;
        }

        return patientHolder.getOriginalOpenPatientSource();
    }

    @Override
    public Patient getPatient() {
        SharedPatientHolder patientHolder = getPatientHolder();

        if (patientHolder == null) {
            return null;
        }

        return patientHolder.getPatient();
    }

    @Override
    protected void launchMenuEntry(
            final NavigationEntry menuEntry,
            final boolean force,
            final Bundle extras) {

        /*
         * If the current menu item is the Medications menu and if there is no open patient
         * then we need to stop the menu from opening.
         */
        if (menuEntry.getMenuEntry() == MenuEntry.Medications &&
                getPatient() == null) {

            return;
        }

        super.launchMenuEntry(menuEntry, force, extras);
    }

    @Override
    public void onPatientLoaded(Patient patient, Encounter encounter, OpenPatientSource source) {
        // Removed as a listener before the holder check, so this activity stops receiving loads
        // even when no context exists.
        PatientNavigator.remove(this);

        SharedPatientHolder patientHolder = getPatientHolder();

        if (patientHolder == null) {
            return;
        }

        // The holder must be updated before openMenuEntryFromIntent, because launchMenuEntry
        // refuses Medications while getPatient(), read from the holder, is null.
        patientHolder.onPatientLoaded(patient, encounter, source);

        openMenuEntryFromIntent();

        if (findViewById(ViewIds.transitionContainer) != null) {
            setupTransitions();
        }

        // Only save the patient id to identify this patient if the patient is loaded
        if (patient != null) {
            PatientIdRecorder.recordPatientId(this, patient.getID());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.activeDialog != null) {
            this.activeDialog.dismiss();
            this.activeDialog = null;
        }
    }

    @Override
    protected boolean allowsDeepLink() { return true; }

    private AlertDialog activeDialog;
}
