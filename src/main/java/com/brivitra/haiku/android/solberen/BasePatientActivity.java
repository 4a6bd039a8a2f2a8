/*
 * Base activity for screens that show one patient, keeping that patient, the encounter and the
 * opening source in its own fields. onContentReady first makes sure a patient application context
 * exists. It then restores patient and encounter from the saved state or the launching intent.
 * Only when neither supplies a patient and no open is pending does it parse the deep link and ask
 * PatientNavigator to open one. onPatientLoaded receives the result, detaches the activity from
 * PatientNavigator and stores it, onSaveInstanceState writes the same keys onContentReady reads,
 * and onStop closes the context only if this activity created it.
 */
package com.brivitra.haiku.android.solberen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.android.CommonStrings;
import com.brivitra.android.EpicContexts;
import com.brivitra.android.PatientHost;
import com.brivitra.communication.ContextType;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.fragments.FragmentTransactionBuilder;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

/**
 * An activity that uses a patient context.
 */
public abstract class BasePatientActivity extends HaikuActivity implements PatientContext, PatientHost, PatientNavigator.PatientChangeListener {

    /**
     * Set the value of the loaded encounter.
     * @param encounter Encounter to set as loaded encounter.
     */
    protected final void setEncounter(final Encounter encounter) {
        // Replaces only this activity's own copy, which onSaveInstanceState writes back; nothing
        // here updates the shared patient holder.
        mEncounter = encounter;
    }

    /**
     * Show the error message in a toast and finish the activity.
     *
     * @param message The error message to show before finishing.
     */
    @Override
    public final void finishWithMessage(final String message) {

        // Regardless of whether or not we directly opened the patient or if we believe another activity has/will,
        // it may have happened that the Epic patient wasn't opened, and we have to close the activity.
        PatientNavigator.remove(this);

        // TODO: We should show the error in a better way than a toast.
        if (message == null || message.isEmpty()) {
            // A null or empty message falls back to the generic error text instead of showing a
            // blank reason.
            Toast.makeText(this, getString(StringIds.errorGeneric), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, getString(StringIds.errorWithReason, message), Toast.LENGTH_LONG).show();
        }

        // The activity ends instead of staying without a patient; onStop then closes the patient
        // context if this activity created it.
        finish();
    }

    /**
     * Order matters: the patient context is set before the saved flag is read, so a context
     * created here keeps the flag true even when the saved state holds false.
     */
    @Override
    protected void onContentReady(final Bundle savedInstanceState) {

        super.onContentReady(savedInstanceState);

        final HaikuApplication app = ((HaikuApplication)getApplication());

        // The listener reads the id through a method reference, so it always sees the patient that
        // is current at call time, and null before one is loaded.
        getLifecycle().addObserver(app.getClipboardSync().createListener(this::getPatientId));

        setPatientContext();

        if (!patientConnectionCreated) {
            // After recreation the flag comes from the saved bundle, so a context created by an
            // earlier instance is still closed by this one in onStop; with no saved state it stays
            // false.
            patientConnectionCreated = savedInstanceState != null && savedInstanceState.getBoolean(PATIENT_CONNECTION_CREATED_KEY);
        }

        // Restore the patient and encounter from the saved state, or take them from the intent.
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated activity keeps the patient
            // delivered by onPatientLoaded instead of the one it was launched with.
            mPatient = (Patient) savedInstanceState.getSerializable("Patient");
            mEncounter = (Encounter) savedInstanceState.getSerializable("Encounter");
        }
        else {
            mPatient = (Patient) getIntent().getSerializableExtra("Patient");
            mEncounter = (Encounter) getIntent().getSerializableExtra("Encounter");
        }

        if (getIntent().hasExtra("OpenPatientSource")) {
            // A value has been passed to us paired with the patient to open
            mOpenPatientSource = (OpenPatientSource) getIntent().getSerializableExtra("OpenPatientSource");
        }
        else {
            // Without a value in the intent, the source is read from the deep link and defaults to a push notification
            mOpenPatientSource = OpenPatientUriParser.parseOpenPatientSource(getIntent().getData(), OpenPatientSource.PushNotification);
        }

        // Reached when the intent extra was null or the parser returned null; either way the
        // activity cannot continue.
        if (mOpenPatientSource == null) {
            throw new IllegalArgumentException("Cannot open patient without an open patient source.");
        }

        // Open the patient from the deep link if no patient is loaded yet.
        if (mPatient == null && !PatientNavigator.hasOpenPatient(this)) {

            // Runs only without a patient from state or intent and with no open already pending,
            // so an open in progress is not started twice.
            final Pair<String, String> patientIds = OpenPatientUriParser.parsePatientIds(getIntent().getData());

            // Require valid patient ids passed from deep link
            if (patientIds == null) {
                throw new IllegalArgumentException("URI from deep link must be an appropriate open patient deep link.");
            }

            // The first id is passed as the patient id and the second as the encounter id;
            // allowsDeepLink() is false unless a subclass overrides it.
            final Bundle patientIdExtras = PatientNavigator.createPatientBundle(patientIds.first, patientIds.second, allowsDeepLink(), mOpenPatientSource);

            // Nothing is stored here; mPatient stays null until onPatientLoaded sets it.
            PatientNavigator.openPatient(this, patientIdExtras);
        }
    }

    /**
     * patientConnectionCreated is set only when a context is actually created here, which is what
     * lets onStop tell whether this activity owns the context it closes.
     */
    private void setPatientContext() {
        // Create a patient application context unless one is already active.
        if (this.getEpicApplicationContext().getContextType() != ContextType.PATIENT) {
            setApplicationContext(EpicContexts.createPatientContext(this, true));
            patientConnectionCreated = true;
        }
    }

    /**
     * Used by the clipboard listener; returns null while no patient is loaded.
     */
    private String getPatientId() {
        return getPatient() == null ? null : getPatient().getID();
    }

    /**
     * On phones the title goes into the titleView of the app bar layout; tablets, and layouts
     * without that view, use the inherited behavior.
     */
    @Override
    protected void setTitle(final CommonStrings title) {

        if (DeviceTypes.isTablet()) {
            super.setTitle(title);
        }
        else {
            final TextView titleView = (TextView) findViewById(ViewIds.titleView);

            if (titleView != null) {
                titleView.setText(title.getValue());
            }
            else {
                // Fall back to the default title handling.
                super.setTitle(title);
            }
        }
    }

    /**
     * Produce an intent to launch an activity that consumes a patient context.
     *
     * @param context                     The context from which the navigation will take place.
     * @param basePatientActivityClass    The BasePatientActivity class associated with the launched activity.
     * @param patient                     The patient to open.
     * @param encounter                   The encounter for which, for some launched activities, information is displayed.
     * @param originalOpenPatientSource   The source of the opened patient.
     *
     * @return An intent in the format prescribed here.
     */
    protected static Intent createIntent(
            final Context context,
            final Class<? extends BasePatientActivity> basePatientActivityClass,
            final Patient patient,
            final Encounter encounter,
            final OpenPatientSource originalOpenPatientSource) {

        // The extra keys must match the ones onContentReady reads; a null encounter is stored as
        // null and read back as null.
        Intent intent = new Intent(context, basePatientActivityClass);
        intent.putExtra("Patient", patient);
        intent.putExtra("Encounter", encounter);
        // Supplying the source here makes onContentReady skip parsing it from the deep link.
        intent.putExtra("OpenPatientSource", originalOpenPatientSource);

        return intent;
    }

    /**
     * Find the correct resourceID for the AppBar.
     *
     * @return the resourceID of the app bar layout
     */
    @Override
    protected int getAppBarLayoutId() {
        // Phones get the patient app bar, which is the layout the setTitle override looks in for
        // titleView.
        if (DeviceTypes.isTablet()) {
            return super.getAppBarLayoutId();
        }

        return ResourceIds.patientAppBarLayout;
    }

    @Override
    public final PatientHolder getPatientHolder() {
        // Every activity of this kind returns the same static holder from PatientNavigator, not
        // one of its own.
        return PatientNavigator.sharedPatientHolder;
    }

    @Override
    public void finishActivity() {
        // PatientNavigator drops this listener before the activity finishes.
        PatientNavigator.remove(this);
        this.finish();
    }

    @Override
    public final Encounter getEncounter() {
        return mEncounter;
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() { return mOpenPatientSource; }

    @Override
    public final Patient getPatient() {
        return mPatient;
    }

    @Override
    public CommonStrings getTitleProvider() {
        // Returns the banner-based provider defined below rather than a fixed title.
        return TITLE_PROVIDER;
    }

    @Override
    public CommonStrings getDefaultTitleProvider() { return CommonStrings.DEFAULT; }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared after super so the patient data is no longer reachable through this instance.
        mPatient = null;
        mEncounter = null;
    }

    @Override
    public void onPatientLoaded(Patient patient, Encounter encounter, OpenPatientSource source) {
        // The activity stops listening before storing the result, so any later change needs a new
        // openPatient call.
        PatientNavigator.remove(this);

        mPatient = patient;
        mEncounter = encounter;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onContentReady.
        outState.putBoolean(PATIENT_CONNECTION_CREATED_KEY, patientConnectionCreated);
        outState.putSerializable("Patient", mPatient);
        outState.putSerializable("Encounter", mEncounter);
    }

    @Override
    protected void onStop() {

        super.onStop();

        // No need for the patient to be open any longer if this activity is closing.
        if (patientConnectionCreated && isFinishing() && getEpicApplicationContext().isContextType(ContextType.PATIENT)) {

            // All three conditions are required: a context created elsewhere, one of another type,
            // or a stop without finishing leaves the context open.
            getEpicApplicationContext().close();
        }
    }

    /**
     * Defaults to false; the value is only forwarded into the patient bundle built for a deep-link
     * open.
     */
    protected boolean allowsDeepLink() { return false; }

    /* Title provider that shows the patient banner text. */
    private final CommonStrings TITLE_PROVIDER = new CommonStrings() {
        // Formats on every call, so the title follows whichever patient getPatient returns at that
        // moment.
        @Override
        public CharSequence getValue() {
            return new PatientBannerFormatter(BasePatientActivity.this).format(
                    PatientBannerFormatter.Format.DEFAULT_PATIENT_FORMAT,
                    BasePatientActivity.this.getPatient(),
                    true,
                    false);
        }
    };

    /**
     * The string constant used to identify the patient connection data added to this activity's
     * saved instance state.
     */
    protected static final String PATIENT_CONNECTION_CREATED_KEY = "CreatedPatientConnection";

    /**
     * True when this instance, or the one it was restored from, created the patient context.
     */
    private boolean patientConnectionCreated;

    private Patient mPatient;
    private Encounter mEncounter;
    private OpenPatientSource mOpenPatientSource;

    /**
     * Shows a fragment of the class as the content, with the arguments and tag the callback sets
     * on the transaction.
     */
    protected <F extends Fragment> void showFragment(Class<F> fragmentClass, FragmentTransactionBuilder.Callback<F> callback) {
        FragmentTransactionBuilder<F> transaction = new FragmentTransactionBuilder<>(getSupportFragmentManager(), getContentFrameId(), fragmentClass);
        callback.onTransaction(transaction);
        transaction.commit();
    }
}
