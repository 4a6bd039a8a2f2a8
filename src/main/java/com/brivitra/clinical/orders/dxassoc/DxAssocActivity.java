/*
 * Hosts the diagnosis association fragment for one patient and encounter and turns its callbacks
 * into an activity result. createIntent adds a sign-workflow flag and a parameter bundle to the
 * base patient intent; onContentReady checks the patient and encounter, restores the
 * cancel-after-save flag and adds the fragment or reshows the existing one. The fragment class
 * depends on the sign-workflow flag, and its class name is used both when adding it and when
 * looking it up. Back and the up button never finish the activity themselves; they ask the
 * fragment to close, and the fragment's completion or discard callback sets the result and
 * finishes.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.SignDxAssocFragment;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.BasePatientActivity;
import com.brivitra.haiku.android.solberen.EncounterHolder;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.FragmentUtils;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.AssociationOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Host activity for the Order Entry Diagnosis Association Dialog fragment
 */
public class DxAssocActivity extends BasePatientActivity implements EncounterHolder,
        DxAssociationFragment.DxAssociationCallbacks {

    /**
     * Copied from the intent in onContentReady and read only by onBackPressed.
     */
    private boolean signWorkflow;
    /**
     * Set by a back press during the sign workflow; saved across recreation, it turns the
     * completion result into RESULT_CANCELED.
     */
    private boolean cancelAfterSave;

    /**
     * Creates a new intent to Dx Association
     *
     * @param activity The source activity
     * @param patient The patient context for this activity
     * @param encounter The Encounter context for this activity
     * @param openPatientSource The open patient source for this activity
     * @param signWorkflow Whether this activity is being launched from the sign workflow
     * @param dxAssociationParams A bundle of params to initialize Dx Association
     * @return A new intent
     */
    public static Intent createIntent(Context activity, Patient patient,
                                      Encounter encounter,
                                      OpenPatientSource openPatientSource,
                                      boolean signWorkflow,
                                      Bundle dxAssociationParams) {

        // The base intent carries the patient context; the two extra keys added below must match
        // those read by getFragmentClass, onContentReady and showFragment.
        final Intent intent = BasePatientActivity.createIntent(activity,
                DxAssocActivity.class, patient, encounter, openPatientSource);
        intent.putExtra("SignWorkflow", signWorkflow);
        intent.putExtra("DxAssocParams", dxAssociationParams);
        return intent;
    }

    /**
     * Gets the dx association fragment currently managed by this activity
     *
     * @return The current diagnosis association fragment
     */
    private DiagnosisAssociationFragment getDxAssocFragment() {
        // The name comes from getFragmentClass, so the lookup uses the same name showFragment adds
        // the fragment with; both possible classes are DiagnosisAssociationFragment subtypes, so
        // the cast holds.
        return (DiagnosisAssociationFragment) getSupportFragmentManager().findFragmentByTag(
                getFragmentClass().getName());
    }

    /**
     * Gets the correct fragment class based on whether this is the sign workflow
     * @return Either a DiagnosisAssociationFragment or SignDxAssocFragment
     */
    private Class<? extends DiagnosisAssociationFragment> getFragmentClass() {
        // Reads the intent extra rather than the signWorkflow field, so it gives the right class
        // even before onContentReady has set that field.
        if (getIntent().getBooleanExtra("SignWorkflow", false)) {
            return SignDxAssocFragment.class;
        }
        return DiagnosisAssociationFragment.class;
    }

    /**
     * Asks the association fragment, if there is one, to close
     */
    private void closeFragment() {

        final DiagnosisAssociationFragment assocFragment = getDxAssocFragment();
        // With no fragment there is nothing to close, and since no callback will arrive the
        // activity stays open.
        if (assocFragment == null) {
            return;
        }

        // Closing is delegated; the result comes back later through openOrderSession or
        // showDiscardPrompt.
        assocFragment.reload();
    }

    /**
     * Adds the association fragment if it doesn't exist yet, otherwise shows the existing one.
     */
    private void showFragment() {

        DiagnosisAssociationFragment fragment = getDxAssocFragment();
        // A new fragment gets the DxAssocParams bundle as its arguments; a fragment that survived
        // recreation keeps its own state and is only shown again.
        if (fragment == null) {
            final Bundle params = getIntent().getBundleExtra("DxAssocParams");
            final Fragment newFragment = FragmentUtils.instantiate(this,
                    getFragmentClass().getName(), params);
            final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(getContentFrameId(), newFragment, getFragmentClass().getName());
            transaction.commit();
        }
        else {
            final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(fragment);
            transaction.commit();
        }
    }

    @Override
    public void openOrderSession(List<AssociationOrder> associationOrders,
                                        List<EncounterDiagnosis> encounterDiagnoses, String fileToken,
                                        boolean shouldFinishTask) {

        Intent intent = new Intent();
        // Wrapped in ArrayList so both lists go into the intent as Serializable extras.
        intent.putExtra("AssociationOrders", new ArrayList<>(associationOrders));
        intent.putExtra("EncounterDiagnoses", new ArrayList<>(encounterDiagnoses));
        intent.putExtra("FileToken", fileToken);
        // For example, after back is pressed in the sign workflow the caller gets RESULT_CANCELED
        // with the same orders, diagnoses and token, and must tell the cases apart by the result
        // code.
        if (cancelAfterSave) {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        else {
            setResult(Activity.RESULT_OK, intent);
        }

        // shouldFinishTask chooses between finishing after the exit transition and a plain finish.
        if (shouldFinishTask) {
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        }
        else {
            finish();
        }
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        // make sure fields are not invalid
        if (getPatient() == null || !Encounter.exists(getEncounter())) {
            throw new IllegalStateException("Patient and encounter are required for Dx Association");
        }

        signWorkflow = getIntent().getBooleanExtra("SignWorkflow", false);

        // Only a recreated activity restores the flag; on a fresh start it stays false.
        if (savedInstanceState != null) {
            cancelAfterSave = savedInstanceState.getBoolean("CancelAfterSave");
        }

        if (getSupportActionBar() != null && !getIntent()
                .getBooleanExtra("SignWorkflow", false)) {
            // outside the sign workflow the action bar gets an up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs on every onContentReady, so it must handle both a missing fragment and one restored
        // by the fragment manager.
        showFragment();
    }

    @Override
    public void showDiscardPrompt(String nodeToDiscard, boolean shouldFinishTask, boolean fromError) {
        Intent intent = new Intent();
        intent.putExtra("RequestorNode", nodeToDiscard);
        intent.putExtra("DxAssocFromError", fromError);
        // A discard is always reported as cancelled, with the requesting node and whether an error
        // caused it.
        setResult(Activity.RESULT_CANCELED, intent);

        if (shouldFinishTask) {
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        }
        else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // set the cancel after save flag so we know to cancel instead of save
        cancelAfterSave = signWorkflow;
        // super.onBackPressed is not called, so back alone never finishes the activity.
        closeFragment();
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {

        // Deep links are refused with a toast, and returning true marks the event handled so super
        // never sees it.
        if (event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink) {
            event.reject(this);
            Toast.makeText(this, OrderStrings.deepLinkBlocked, Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onNavigationChangeRequested(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up button closes the fragment like back but leaves cancelAfterSave unchanged.
            closeFragment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept across recreation so a back press made before rotation still decides the completion
        // result.
        outState.putBoolean("CancelAfterSave", cancelAfterSave);
    }
}
