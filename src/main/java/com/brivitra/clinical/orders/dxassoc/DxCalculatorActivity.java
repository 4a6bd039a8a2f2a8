/*
 * Runs a single diagnosis calculator fragment on a screen of its own and returns the diagnosis it
 * resolves. createIntent stores the diagnosis, its calculator requirement, patient and encounter
 * ids and a deep-link flag; onContentReady builds a frame with the content id in code and adds a
 * calculator fragment built from those extras, or reshows one that survived recreation. When the
 * fragment reports back through DxHost, the resolved diagnosis is put under the key
 * getResolvedDiagnosis reads and the activity finishes with a custom result code.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.android.NavStyle;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.model.clinical.diagnosis.AbstractDiagnosis;
import com.brivitra.model.clinical.diagnosis.Diagnosis;

public class DxCalculatorActivity extends HaikuActivity implements DxHost {
    /** The code this screen finishes with when it resolved a diagnosis. */
    public static final int RESULT_RESOLVED = 25653;


    /**
     * Gets the resolved diagnosis from the result data of this activity
     * @param data The result intent
     * @return The resolved diagnosis
     */
    public static AbstractDiagnosis getResolvedDiagnosis(Intent data) {
        // The key must match onDiagnosisResolved; a result intent without it gives null.
        return (AbstractDiagnosis) data.getSerializableExtra("Resolved Diagnosis");
    }

    /**
     * Creates a new intent for Dx Calculator Activity
     * @param context The source context
     * @param diagnosis The diagnosis to set the initial value
     * @param requirement The calculator requirement of the diagnosis
     * @param patientId The patient id for this context
     * @param encounterId The encounter id for this context
     * @param isDeepLink Whether or not this diagnosis was the result of a dx deep link
     * @return The new intent
     */
    public static Intent createIntent(Context context, AbstractDiagnosis diagnosis,
                                      Diagnosis.DxCalculatorRequirement requirement,
                                      String patientId, String encounterId, boolean isDeepLink) {
        // A plain intent with no base patient context; patient and encounter travel only as string
        // ids.
        Intent intent = new Intent(context, DxCalculatorActivity.class);
        intent.putExtra("PatientID", patientId);
        intent.putExtra("EncounterDAT", encounterId);
        intent.putExtra("Requirement", requirement);
        intent.putExtra("Diagnosis", diagnosis);
        intent.putExtra("DeepLink", isDeepLink);
        return intent;
    }

    /**
     * Shows the current diagnosis calculator fragment, or creates it if it doesn't yet exist
     */
    private void showCalculatorFragment() {
        // see if the fragment already exists (during rotation)
        // and configure view/s if it does
        Fragment existing = getSupportFragmentManager()
                .findFragmentByTag(DxCalculatorFragment.class.getName());

        // Only a fresh start builds the fragment from the intent extras; a recreated fragment
        // keeps its own arguments.
        if (existing == null) {
            // All four extras come from createIntent; any that are missing reach createArguments
            // as null.
            final Fragment calculatorFragment = Fragment.instantiate(this,
                    DxCalculatorFragment.class.getName(),
                    DxCalculatorFragment.createArguments(
                    (AbstractDiagnosis) getIntent().getSerializableExtra("Diagnosis"),
                    (Diagnosis.DxCalculatorRequirement) getIntent().getSerializableExtra("Requirement"),
                    getIntent().getStringExtra("PatientID"),
                    getIntent().getStringExtra("EncounterDAT")));

            final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(OrderViewIds.contentFrame, calculatorFragment,
                    DxCalculatorFragment.class.getName());
            transaction.commit();
        }
        else {
            final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(existing);
            transaction.commit();
        }
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        FrameLayout contentLayout = new FrameLayout(this);
        // The frame must carry this id before showCalculatorFragment runs, because the fragment is
        // added into it.
        contentLayout.setId(OrderViewIds.contentFrame);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        setContentView(contentLayout);

        showCalculatorFragment();

    }

    @Override
    public void onDiagnosisResolved(AbstractDiagnosis diagnosis) {
        Intent intent = new Intent();
        intent.putExtra("Resolved Diagnosis", diagnosis);
        // Callers must check for this exact custom code; RESULT_OK is never set here.
        setResult(RESULT_RESOLVED, intent);
        finish();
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
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        MenuEntry entry = event.getMenuEntry();
        if (entry.getKind().equals(MenuEntry.MenuEntryKind.DeepLink)) {
            // The extra defaults to true, so deep links are blocked only when the activity was
            // launched with isDeepLink false; a diagnosis that came from a deep link lets the
            // event reach super.
            if (!getIntent().getBooleanExtra("DeepLink", true)) {
                event.reject(this);
                Toast.makeText(this, OrderStrings.deepLinkBlocked, Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onNavigationChangeRequested(event);
    }
}
