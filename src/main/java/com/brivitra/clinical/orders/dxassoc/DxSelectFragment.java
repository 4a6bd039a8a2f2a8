/*
 * Lists the encounter's diagnoses its host (a DxSelectDataSource) gives; a tapped one is handed
 * back to the host as the picked diagnosis.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.model.clinical.diagnosis.Diagnosis;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;

import java.util.ArrayList;

public final class DxSelectFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final DxSelectDataSource dataSource = (DxSelectDataSource) getActivity();
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new DiagnosisListAdapter(inflater.getContext(), new ArrayList<Diagnosis>(dataSource.getEncounterDiagnoses())));
        list.setOnItemClickListener((parent, view, position, id) ->
                dataSource.onDiagnosisSelected((EncounterDiagnosis) parent.getAdapter().getItem(position)));
        return list;
    }
}
