/*
 * The diagnosis picker of DxSelectActivity: the diagnosis search (DxSearchFragment, its child, whose
 * listener it is). A found diagnosis that needs no calculator is picked as it is; one that does
 * goes through the calculator (DxCalculatorActivity), whose resolved diagnosis is picked. The pick
 * is handed to the host (a DxSelectDataSource) as an encounter diagnosis: the encounter's own one
 * when it already has that diagnosis, else a new one that shows with the order that asked.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.model.clinical.diagnosis.AbstractDiagnosis;
import com.brivitra.model.clinical.diagnosis.Diagnosis;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;

public final class DxSelectFragment extends BaseFragment implements DxSearchFragment.DxSearchListener {
    private static final int CALCULATOR_REQUEST_CODE = 16;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(OrderViewIds.dx_select_search);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(OrderViewIds.dx_select_search) == null) {
            getChildFragmentManager().beginTransaction().add(OrderViewIds.dx_select_search, new DxSearchFragment()).commit();
        }
    }

    @Override
    public void onDiagnosisSelected(Diagnosis diagnosis) {
        pick(diagnosis);
    }

    @Override
    public void openDxCalculator(Diagnosis.DxCalculatorRequirement requirement, AbstractDiagnosis diagnosis) {
        DxSelectPatientSource patientSource = (DxSelectPatientSource) getActivity();
        startActivityForResult(DxCalculatorActivity.createIntent(getActivity(), diagnosis, requirement,
                patientSource.getPatient().getID(), Encounter.getDAT(patientSource.getEncounter()), false),
                CALCULATOR_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CALCULATOR_REQUEST_CODE && resultCode == DxCalculatorActivity.RESULT_RESOLVED) {
            pick(DxCalculatorActivity.getResolvedDiagnosis(data));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void pick(AbstractDiagnosis diagnosis) {
        DxSelectDataSource dataSource = (DxSelectDataSource) getActivity();
        for (EncounterDiagnosis existing : dataSource.getEncounterDiagnoses()) {
            if (existing.getDiagnosisID() != null && existing.getDiagnosisID().equals(diagnosis.getDiagnosisID())) {
                dataSource.onDiagnosisSelected(existing);
                return;
            }
        }
        dataSource.onDiagnosisSelected(EncounterDiagnosis.added(diagnosis));
    }
}
