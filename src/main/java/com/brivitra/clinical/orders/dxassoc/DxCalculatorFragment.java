/*
 * The diagnosis calculator: asks the server (CalculateDx) for the more specific diagnoses the given
 * diagnosis resolves to and lists them; the one tapped goes to the host (DxHost) as the resolved
 * diagnosis.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.command.CalculateDx;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.model.clinical.diagnosis.AbstractDiagnosis;
import com.brivitra.model.clinical.diagnosis.Diagnosis;

import java.util.ArrayList;
import java.util.Arrays;

public class DxCalculatorFragment extends BaseFragment {
    private ListView list;

    public static Bundle createArguments(AbstractDiagnosis diagnosis, Diagnosis.DxCalculatorRequirement requirement,
                                         String patientId, String encounterId) {
        Bundle args = new Bundle();
        args.putSerializable("Diagnosis", diagnosis);
        args.putSerializable("Requirement", requirement);
        args.putString("PatientID", patientId);
        args.putString("EncounterDAT", encounterId);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AbstractDiagnosis diagnosis = (AbstractDiagnosis) getArguments().getSerializable("Diagnosis");
        setTitle(diagnosis.getName());
        list = new ListView(inflater.getContext());
        list.setOnItemClickListener((parent, view, position, id) ->
                ((DxHost) getActivity()).onDiagnosisResolved((Diagnosis) parent.getAdapter().getItem(position)));

        startCommand("Epic.Mobile.Clinical.Diagnosis.CalculateDx",
                new CalculateDx.Request(getArguments().getString("PatientID"), getArguments().getString("EncounterDAT"),
                        diagnosis.getDiagnosisID(),
                        (Diagnosis.DxCalculatorRequirement) getArguments().getSerializable("Requirement")),
                CalculateDx.Response.class, false);
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        list = null;
    }

    @ServiceName(name = "Epic.Mobile.Clinical.Diagnosis.CalculateDx")
    protected void onDiagnosesCalculated(Command<CalculateDx.Request, CalculateDx.Response> command) {
        if (list == null) {
            return;
        }
        if (command.hasError()) {
            Toast.makeText(getActivity(), OrderStrings.dx_search_error, Toast.LENGTH_LONG).show();
            return;
        }
        list.setAdapter(new DiagnosisListAdapter(getActivity(),
                new ArrayList<>(Arrays.asList(command.getResponse().getDiagnoses()))));
    }
}
