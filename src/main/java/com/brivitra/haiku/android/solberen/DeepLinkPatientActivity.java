/*
 * Abstract activity that opens a patient from whichever source launched it. It checks, in order, a
 * patient already in the shared holder, a legacy extras bundle carrying PatientID_Key, and a
 * deep-link URI with at least two path segments. onCreate builds a patient bundle from the first
 * source that applies, shows a placeholder fragment and hands the bundle to PatientNavigator.
 * onNewIntent never switches patients; it only explains by toast why a link naming a different
 * patient, encounter or menu is not followed. closePatient marks the shared holder as closing and
 * clears the department's open encounter, and onStop closes the patient context once the activity
 * is finishing.
 */
package com.brivitra.haiku.android.solberen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.android.CommonStrings;
import com.brivitra.android.EpicContexts;
import com.brivitra.communication.ContextType;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.PlaceholderFragment;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import app.core.environment.AppEnvironment;

public abstract class DeepLinkPatientActivity extends HaikuActivity implements PatientContext, PatientNavigator.PatientChangeListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity returns here, so none of the steps below, including the clipboard
        // listener and the patient open, run again.
        if (savedInstanceState != null) {
            return;
        }

        // Finish if there is no Epic application context.
        if (this.getEpicApplicationContext() == null) {
            finish();
            return;
        }

        final HaikuApplication app = ((HaikuApplication) getApplication());

        getLifecycle().addObserver(app.getClipboardSync().createListener(this::getPatientId));

        final Bundle extras = getIntent().getExtras();
        // The patient context is installed without first checking the current context type.
        setApplicationContext(EpicContexts.createPatientContext(this, true));
        Bundle patientBundle = null;
        final PatientHolder sharedPatientHolder = this.getPatientHolder();

        final Uri openPatientUri = getIntent().getData();

        // We check for the patient already being loaded first, because then we don't need to deal with
        // with any information about the patient that was passed in.
        if ((sharedPatientHolder != null) && (sharedPatientHolder.getPatient() != null)) {

            // A held patient together with a PatientID_Key extra is ambiguous, so the launch is
            // rejected instead of picking one.
            if ((extras != null) && extras.containsKey("PatientID_Key")) {

                throw new IllegalArgumentException("Cannot contain patient intent key and patient holder.");
            }

            final String patientId = sharedPatientHolder.getPatient().getID();
            final String encounterId = Encounter.getDAT(sharedPatientHolder.getEncounter());

            final OpenPatientSource originalOpenPatientSource = sharedPatientHolder.getOriginalOpenPatientSource();

            // The source is taken from the holder, so the reopened patient still reports how it
            // was first opened, not how this activity was launched.
            patientBundle = PatientNavigator.createPatientBundle(patientId, encounterId, allowsDeepLink(), originalOpenPatientSource);
        }
        else if ((extras != null) && extras.containsKey("PatientID_Key")) {

            if (AppEnvironment.getInstance().isDebugLoggingEnabled()) {

                Log.w(this.getClass().getSimpleName(), "Opened patient activity with legacy arguments bundle");
            }

            // Only PatientID_Key in this bundle is validated below; the rest goes to
            // PatientNavigator as received.
            patientBundle = extras;
        }
        else if ((openPatientUri != null) && (openPatientUri.getPathSegments().size() >= 2)) {
            // Get the patient and encounter IDs and the open source from the deep link URI.
            Pair<String, String> patientIdPair = OpenPatientUriParser.parsePatientIds(openPatientUri);
            // A URI without a source defaults to PushNotification; if the parser rejects the ids,
            // patientBundle stays null.
            OpenPatientSource openPatientSource = OpenPatientUriParser.parseOpenPatientSource(openPatientUri, OpenPatientSource.PushNotification);

            if (patientIdPair != null) {
                patientBundle = PatientNavigator.createPatientBundle(patientIdPair.first, patientIdPair.second,
                        allowsDeepLink(), openPatientSource);
            }
        }

        // The bad parameters case includes when we have a non-null bundle but it doesn't contain the
        // right arguments to open a patient.
        boolean noValidParameters = (patientBundle == null) ||
                !patientBundle.containsKey("PatientID_Key") ||
                TextUtils.isEmpty(patientBundle.getString("PatientID_Key", null));

        // Example: a legacy bundle whose PatientID_Key is an empty string passes containsKey but
        // fails the isEmpty test, so it counts as invalid.
        if(noValidParameters) {
            // There's no patient to load.
            finishWithMessage(null);
            return;
        }

        // Show a placeholder while the patient is being opened.
        if (!PatientNavigator.hasOpenPatient(this)) {
            // The placeholder fills the content area while PatientNavigator opens the patient.
            setContentFragmentOf(PlaceholderFragment.class);
            PatientNavigator.openPatient(this, patientBundle);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // New links are checked only against a loaded patient, so before loading there is nothing
        // to compare and the activity ends.
        if(getPatient() == null) {
            // Can't switch patients until we load the first.
            finish();
            return;
        }

        final String nfcScanUuid = intent.getStringExtra("nfcScanUuid");

        if(!TextHelper.isEmptyOrBlank(nfcScanUuid, true)) {
            // Don't try to process nfc scan results.
            return;
        }

        // Only a link that differs from the one that launched the activity is checked, and each
        // mismatch is just reported while the current patient stays.
        if (intent.getData() != null && !intent.getData().equals(getIntent().getData()))
        {
            Pair<String, String> pair = OpenPatientUriParser.parsePatientIds(intent.getData());

            if (pair == null)
            {
                Toast.makeText(this, StringIds.invalidPatientLink, Toast.LENGTH_LONG).show();
            }
            else if (!pair.first.equals(getPatient().getID()))
            {
                Toast.makeText(this, getString(StringIds.patientMismatch, getPatient().getName()), Toast.LENGTH_LONG).show();
            }
            else if (pair.second != null && !pair.second.equals(Encounter.getDAT(getEncounter())))
            {
                String message;
                // The text names the current encounter when it has a description, falls back to a
                // no-description text when it exists without one, and otherwise uses the
                // no-encounter text.
                if (Encounter.exists(getEncounter()) && !TextUtils.isEmpty(getEncounter().getDescription()))
                {
                    message = getString(StringIds.encounterMismatch, getEncounter().getDescription(), getPatient().getName());
                }
                else if (Encounter.exists(getEncounter()))
                {
                    message = getString(StringIds.encounterMismatchNoDescription, getPatient().getName());
                }
                else
                {
                    message = getString(StringIds.noEncounterMismatch, getPatient().getName());
                }

                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
        else if (intent.getData() != null && OpenPatientUriParser.getTargetEntryKey(intent.getData()) == null)
        {
            Toast.makeText(this, getString(StringIds.invalidMenuLink, getPatient().getName()), Toast.LENGTH_LONG).show();
        }
    }

    public void closePatient() {

        // The holder is only marked as closing here; the department-level open encounter is then
        // cleared by passing null patient and encounter.
        getEpicSettings().sharedObject(SharedPatientHolder.class).markPatientClosing();
        final SharedOpenEncounter sharedOpenEncounter = getEpicSettings().getSettingsOfType(ContextType.DEPARTMENT).sharedObject(SharedOpenEncounter.class);
        sharedOpenEncounter.updateOpenEncounter(null, null, getOriginalOpenPatientSource(), (HaikuApplication)getApplication());
    }

    /**
     * Find the correct resourceID for the AppBar.
     *
     * @return the resourceID of the app bar layout
     */
    @Override
    protected int getAppBarLayoutId() {

        if (DeviceTypes.isTablet()) {
            return super.getAppBarLayoutId();
        }

        return ResourceIds.patientAppBarLayout;
    }

    @Override
    protected void setTitle(final CommonStrings title) {

        // On tablets the inherited title is set and titleView is still updated when present; on
        // phones only titleView is set, and without it nothing changes.
        if (DeviceTypes.isTablet()) {
            super.setTitle(title);
        }

        final TextView titleView = (TextView) findViewById(ViewIds.titleView);

        if (titleView != null) {
            titleView.setText(title.getValue());
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // No need for the patient to be open any longer if this activity is closing.
        if (isFinishing() && this.getEpicApplicationContext().isContextType(ContextType.PATIENT)) {

            this.getEpicApplicationContext().close();
        }
    }

    private String getPatientId() {
        return getPatient() == null ? null : getPatient().getID();
    }

    /**
     * Forwarded into every patient bundle onCreate builds, except the legacy bundle, which is
     * passed through unchanged.
     */
    protected abstract boolean allowsDeepLink();
}
