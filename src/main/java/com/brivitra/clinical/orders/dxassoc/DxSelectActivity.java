/*
 * Lets the user pick one diagnosis from a list supplied in the intent and returns it.
 * onContentReady checks the patient, encounter and list, builds a frame with the content id in
 * code and adds the select fragment or reshows an existing one. The fragment gets no arguments and
 * gets the list, order session and patient context through the DxSelectDataSource and
 * DxSelectPatientSource methods, which read intent extras on each call instead of fields. A
 * selection finishes with RESULT_OK and the diagnosis under the key getResolvedDiagnosis reads.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.android.NavStyle;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.FragmentUtils;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;

import java.util.List;

/**
 * Activity to select a diagnosis from the current encounter.
 */
public class DxSelectActivity extends HaikuActivity implements DxSelectDataSource,
        DxSelectPatientSource {

    /**
     * Set in onContentReady and never null afterwards, since a missing list throws there.
     */
    private List<EncounterDiagnosis> encounterDiagnoses;

    /**
     * Gets the selected diagnosis from the result data of this activity
     * @param data The result intent
     * @return The selected diagnosis
     */
    public static EncounterDiagnosis getResolvedDiagnosis(Intent data) {
        // The key must match onDiagnosisSelected; the value is null if the result intent lacks it.
        return (EncounterDiagnosis) data.getSerializableExtra("ResolvedDiagnosis");
    }

    /**
     * Shows the current diagnosis select fragment, or creates it if it doesn't yet exist
     */
    private void showSelectFragment() {
        // see if the fragment already exists (during rotation)
        // and configure view/s if it does
        Fragment existing = getSupportFragmentManager()
                .findFragmentByTag(DxSelectFragment.class.getName());

        // The new fragment gets null arguments; everything it needs comes from this activity's
        // interface methods.
        if (existing == null) {
            final Fragment calculatorFragment = FragmentUtils
                    .instantiate(this, DxSelectFragment.class.getName(), null);

            final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(OrderViewIds.contentFrame, calculatorFragment,
                    DxSelectFragment.class.getName());
            transaction.commit();
        }
        else {
            final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(existing);
            transaction.commit();
        }
    }

    @Override
    public List<EncounterDiagnosis> getEncounterDiagnoses() {
        // Returns null if called before onContentReady has run.
        return encounterDiagnoses;
    }

    @Override
    public void onDiagnosisSelected(EncounterDiagnosis diagnosis) {
        Intent intent = new Intent();
        intent.putExtra("ResolvedDiagnosis", diagnosis);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public String getOrderSession() {
        // Read from the intent on each call; null when the caller did not supply it.
        return getIntent().getStringExtra("OrderSession");
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        // make sure fields are not invalid
        if (getPatient() == null || !Encounter.exists(getEncounter())) {
            throw new IllegalStateException("Patient and encounter are required for Dx Selection");
        }

        // The unchecked cast accepts any Serializable list; only a missing extra is rejected
        // below.
        encounterDiagnoses = (List<EncounterDiagnosis>) getIntent()
                .getSerializableExtra("EncounterDiagnoses");
        if (encounterDiagnoses == null) {
            throw new IllegalArgumentException("Current encounter diagnoses are required to select a diagnosis");
        }

        FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.setId(OrderViewIds.contentFrame);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        setContentView(contentLayout);

        showSelectFragment();
    }

    @Override
    protected final int getLayoutId() {
        // Returns 0 rather than a layout id; the content view is the frame built in
        // onContentReady.
        return 0;
    }

    @Override
    public Encounter getEncounter() {
        // Here the EncounterDAT extra holds an Encounter object, whereas DxCalculatorActivity
        // stores an encounter id string under the same key.
        return (Encounter) getIntent().getSerializableExtra("EncounterDAT");
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return (OpenPatientSource) getIntent().getSerializableExtra("OpenPatientSource");
    }

    @Override
    public Patient getPatient() {
        return (Patient) getIntent().getSerializableExtra("Patient");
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
        // Every deep link is refused with a toast; other entry kinds go to super.
        switch (event.getMenuEntry().getKind()) {
            case DeepLink: {
                event.reject(this);
                Toast.makeText(this, OrderStrings.deepLinkBlocked, Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onNavigationChangeRequested(event);
    }
}
