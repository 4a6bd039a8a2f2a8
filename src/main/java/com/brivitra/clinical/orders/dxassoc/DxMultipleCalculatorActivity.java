/*
 * Walks a queue of encounter diagnoses, showing a calculator for each one that needs it, then a
 * requirement screen, and returns the final diagnosis IDs. createIntent copies the diagnoses into
 * a deque and the orders into a list. On a first start, onContentReady moves diagnoses that need
 * no calculator straight to resolvedDiagnoses and shows a calculator for the first one that does.
 * Each resolved or skipped diagnosis is taken off the queue head and the walk continues; once the
 * queue is empty the requirement fragment runs over the resolved list, and its answer picks
 * between RESULT_OK with IDs and the -2 code. Both lists are saved and restored across recreation.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.android.NavStyle;
import com.brivitra.clinical.orders.OrderPlurals;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrdersAnimIds;
import com.brivitra.clinical.orders.model.DiagnosisAssociationInfo;
import com.brivitra.haiku.android.solberen.BasePatientActivity;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.FragmentUtils;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.clinical.diagnosis.AbstractDiagnosis;
import com.brivitra.model.clinical.diagnosis.Diagnosis;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.AssociationOrder;
import shared.clinical.dxwizard.DxRequirementFragment;
import shared.clinical.dxwizard.DxRequirementListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

public class DxMultipleCalculatorActivity extends BasePatientActivity implements
        DxHost, DxRequirementListener {

    /**
     * The head is the diagnosis whose calculator is on screen; resolving or skipping removes it.
     */
    private ArrayDeque<EncounterDiagnosis> pendingDiagnoses;
    /**
     * Resolved diagnoses in queue order; their IDs become the result array.
     */
    private ArrayList<EncounterDiagnosis> resolvedDiagnoses;
    private String orderSession;
    /**
     * Skipping a diagnosis removes it from every order here before the list reaches the
     * requirement fragment.
     */
    private ArrayList<AssociationOrder> associationOrders;

    /**
     * Loads a serialized collection of EncounterDiagnoses into this activity. At the end of the
     * dx wizard flow, the final list of dxs will be returned as an array of strings.
     * @param associationInfo The diagnoses and orders to run through this flow
     * @return The DxMultipleCalculatorActivity intent
     */
    public static Intent createIntent(Context context, Patient patient, Encounter encounter,
                                      OpenPatientSource openPatientSource, String orderSession,
                                      DiagnosisAssociationInfo associationInfo) {

        // The deque keeps the order of getEncounterDiagnoses, so diagnoses are worked through in
        // that order.
        ArrayList<EncounterDiagnosis> list = new ArrayList<>(Arrays.asList(associationInfo
                .getEncounterDiagnoses()));
        ArrayDeque<EncounterDiagnosis> dxList = new ArrayDeque<>(list);
        ArrayList<AssociationOrder> orders = new ArrayList<>(Arrays.asList(associationInfo
                .getOrders()));

        Bundle bundle = new Bundle();
        bundle.putSerializable("EncounterDXList", dxList);
        bundle.putString("OrderSession", orderSession);
        bundle.putSerializable("AssociationItems", orders);

        Intent intent = BasePatientActivity.createIntent(context,
                DxMultipleCalculatorActivity.class,
                patient,
                encounter,
                openPatientSource);
        intent.putExtras(bundle);
        return intent;
    }

    private void finishWithCancel() {
        // Back abandons the whole walk, including diagnoses already resolved.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishUnresolved() {
        // -2 is distinct from both RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell an
        // unresolved finish from a back press.
        setResult(-2);
        finish();
    }

    private void finishWithResults() {
        // no results to hand back - either nothing to resolve or nothing was used
        if (resolvedDiagnoses.isEmpty()) {
            setResult(-2);
            finish();
            return;
        }

        // Resolved diagnoses [A, B] become the array [A's ID, B's ID], in the same order.
        String[] dxList = new String[resolvedDiagnoses.size()];
        for (int i = 0; i < resolvedDiagnoses.size(); i++) {
            dxList[i] = resolvedDiagnoses.get(i).getDiagnosisID();
        }
        Intent intent = new Intent();
        intent.putExtra("FinalDxList", dxList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Goes to the next calculator fragment or the requirement fragment, if all of the dxs have been
     * resolved
     */
    private void processNextDiagnosis() {

        // diagnoses that need no calculator are resolved as they are
        EncounterDiagnosis currentDiagnosis = pendingDiagnoses.peek();
        // With the queue [A not required, B required, C not required], A is moved to
        // resolvedDiagnoses, the loop stops at B and B's calculator is shown, while C waits.
        while (currentDiagnosis.getDxCalculatorRequirement()
                == Diagnosis.DxCalculatorRequirement.NotRequired) {
            resolvedDiagnoses.add(pendingDiagnoses.remove());
            if (pendingDiagnoses.isEmpty()) {
                // if dxs run out early, move on to the background requirement screen
                showRequirementFragment();
                return;
            }

            currentDiagnosis = pendingDiagnoses.peek();
        }

        // show the fragment for the current diagnosis
        showCalculatorFragment(
                currentDiagnosis.getDxCalculatorRequirement(),
                currentDiagnosis);
    }

    private void showRequirementFragment() {

        // Reached only once the queue is empty, so an empty resolved list means every diagnosis
        // was skipped, and finishWithResults then returns -2.
        if (resolvedDiagnoses.isEmpty()) {
            // there are no diagnoses getting passed in
            finishWithResults();
            return;
        }

        // The factory gets the resolved list and the orders, from which skipped diagnoses were
        // already removed.
        DxRequirementFragment requirementFragment = DxWizardFragmentFactory
                .createForDiagnoses(
                        getEpicSettings(),
                        getPatient(),
                        getEncounter(),
                        getOriginalOpenPatientSource(),
                        orderSession,
                        resolvedDiagnoses,
                        associationOrders
                );

        final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(requirementFragment, requirementFragment.getClass().getName());
        transaction.commit();
    }

    @Override
    public void onRequirementResult(DxRequirementFragment fragment, boolean cancel) {

        final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();

        // A cancel here returns -2, unlike back, which returns RESULT_CANCELED.
        if (cancel) {
            finishUnresolved();
        }
        else {
            finishWithResults();
        }
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        orderSession = bundle.getString("OrderSession");
        // Orders are read from the intent on every start, not from the saved state.
        associationOrders
                = (ArrayList<AssociationOrder>) bundle.getSerializable("AssociationItems");

        // only do a fresh diagnosis load if the activity is starting for the first time
        // this bundle will already have the encounter dx list on a rotate
        if (savedInstanceState == null) {
            pendingDiagnoses = (ArrayDeque<EncounterDiagnosis>) bundle
                    .getSerializable("EncounterDXList");
            resolvedDiagnoses = new ArrayList<>();

            // Runs before the count below, so the count covers only what remains: [A not required,
            // B required, C not required, D required] leaves [B, C, D] and counts 2.
            processNextDiagnosis();

            // If processNextDiagnosis emptied the queue, the count is 0 and the zero form of the
            // plural is shown.
            int reqDiagnosisCount = 0;
            for (EncounterDiagnosis diagnosis : pendingDiagnoses) {
                if (diagnosis.getDxCalculatorRequirement()
                        != Diagnosis.DxCalculatorRequirement.NotRequired) {
                    reqDiagnosisCount++;
                }
            }
            Toast.makeText(this, getResources().getQuantityString(
                    OrderPlurals.requiredDxCalculations, reqDiagnosisCount),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            // On recreation both lists are restored and no new fragment is shown here; the walk is
            // not restarted.
            pendingDiagnoses = (ArrayDeque<EncounterDiagnosis>) savedInstanceState
                    .getSerializable("EncounterDXList");
            resolvedDiagnoses = (ArrayList<EncounterDiagnosis>) savedInstanceState
                    .getSerializable("FinalDxList");
        }
    }

    /**
     * Creates the diagnosis calculator fragment and shows it in the content frame.
     * @param requirement The diagnosis calculator requirement for the specific dx.
     */
    public void showCalculatorFragment(final Diagnosis.DxCalculatorRequirement requirement,
                                       AbstractDiagnosis diagnosis) {

        // Patient and encounter ids come from the activity's patient context rather than from the
        // intent.
        Bundle args = DxCalculatorFragment.createArguments(diagnosis,
                requirement, getPatient().getID(), getEncounter().getDAT());
        Fragment calculatorFragment = FragmentUtils.instantiate(this,
                DxCalculatorFragment.class.getName(), args);

        final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(OrdersAnimIds.enter, OrdersAnimIds.exit);
        transaction.replace(getContentFrameId(), calculatorFragment, DxCalculatorFragment.class.getName());
        transaction.commit();
    }

    /**
     * Skips the current diagnosis and removes it from the associations of every order.
     */
    public void skipCurrentDiagnosis() {

        getSupportFragmentManager().popBackStackImmediate();
        // The head is the diagnosis on screen, so that is the one skipped.
        final EncounterDiagnosis skippedDiagnosis = pendingDiagnoses.remove();
        // Every order drops its association with the skipped diagnosis, so the requirement
        // fragment never sees it linked.
        for (AssociationOrder order : associationOrders) {
            order.removeDxAssociation(skippedDiagnosis);
        }

        // Checked first because processNextDiagnosis needs a non-empty queue.
        if (pendingDiagnoses.isEmpty()) {
            showRequirementFragment();
            return;
        }

        processNextDiagnosis();
    }

    @Override
    public NavStyle getPrimaryNavStyle() {
        return NavStyle.MODAL;
    }

    @Override
    public NavStyle getSecondaryNavStyle() {
        return NavStyle.DEFAULT;
    }

    @Override
    public void onBackPressed() {
        finishWithCancel();
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        // Only deep-link entries are refused; every other kind goes to super.
        switch (event.getMenuEntry().getKind()) {
            case DeepLink: {
                event.reject(this);
                Toast.makeText(this, OrderStrings.deepLinkBlocked, Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onNavigationChangeRequested(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up button skips just the current diagnosis, whereas back cancels the whole walk.
            skipCurrentDiagnosis();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists must be saved, because onContentReady reads them back from the saved state
        // instead of the intent after recreation.
        outState.putSerializable("FinalDxList", resolvedDiagnoses);
        outState.putSerializable("EncounterDXList", pendingDiagnoses);
    }

    @Override
    public void onDiagnosisResolved(AbstractDiagnosis diagnosis) {
        getSupportFragmentManager().popBackStackImmediate();

        // The head is taken to be the diagnosis whose calculator just reported.
        final EncounterDiagnosis ed = pendingDiagnoses.remove();
        // Name, ID, code and code set are copied into the existing encounter diagnosis, which
        // keeps its other fields and its place in the order.
        ed.setName(diagnosis.getName());
        ed.setDiagnosisID(diagnosis.getDiagnosisID());
        ed.setCode(diagnosis.getCode());
        ed.setCodeSet(diagnosis.getCodeSet());
        // Marked NotRequired so it counts as finished, like the diagnoses that never needed a
        // calculator.
        ed.setDxCalculatorRequirement(
                Diagnosis.DxCalculatorRequirement.NotRequired);
        resolvedDiagnoses.add(ed);

        if (pendingDiagnoses.isEmpty()) {
            // if dxs run out early, move on to the background requirement screen
            showRequirementFragment();
            return;
        }

        processNextDiagnosis();
    }
}
