/*
 * The diagnosis calculator: asks the server (CalculateDx) for the more specific diagnoses the given
 * diagnosis resolves to. When the reply offers the diagnosis's modifiers (ModifierTypes, with the
 * modifiers each specific diagnosis is made of), they are chosen here one per type through a
 * ModifierSelectionState: a modifier the choice so far rules out cannot be checked, and once the
 * choice leaves one diagnosis it is offered; tapping it goes to the host (DxHost) as the resolved
 * diagnosis. Without modifiers the specific diagnoses are listed and the one tapped is resolved.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.CalculateDx;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.model.clinical.diagnosis.AbstractDiagnosis;
import com.brivitra.model.clinical.diagnosis.Diagnosis;
import com.brivitra.model.clinical.diagnosis.Modifier;
import com.brivitra.model.clinical.diagnosis.ModifierType;

import java.util.ArrayList;
import java.util.Arrays;

public class DxCalculatorFragment extends BaseFragment {
    private ViewGroup content;
    /** The modifier rows and the match button, once the calculation offers modifiers. */
    private LinearLayout rows;
    private CalculateDx.Response reply;
    private ModifierSelectionState modifiers;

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
        content = new android.widget.FrameLayout(inflater.getContext());

        startCommand("Epic.Mobile.Clinical.Diagnosis.CalculateDx",
                new CalculateDx.Request(getArguments().getString("PatientID"), getArguments().getString("EncounterDAT"),
                        diagnosis.getDiagnosisID(),
                        (Diagnosis.DxCalculatorRequirement) getArguments().getSerializable("Requirement")),
                CalculateDx.Response.class, false);
        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        content = null;
        rows = null;
    }

    @ServiceName(name = "Epic.Mobile.Clinical.Diagnosis.CalculateDx")
    protected void onDiagnosesCalculated(Command<CalculateDx.Request, CalculateDx.Response> command) {
        if (content == null) {
            return;
        }
        if (command.hasError()) {
            Toast.makeText(getActivity(), OrderStrings.dx_search_error, Toast.LENGTH_LONG).show();
            return;
        }
        reply = command.getResponse();
        if (reply.getModifierTypes().isEmpty()) {
            ListView list = new ListView(getActivity());
            list.setOnItemClickListener((parent, view, position, id) -> resolve((Diagnosis) parent.getAdapter().getItem(position)));
            list.setAdapter(new DiagnosisListAdapter(getActivity(), new ArrayList<>(Arrays.asList(reply.getDiagnoses()))));
            content.addView(list);
            return;
        }
        modifiers = new ModifierSelectionState(reply.getModifierTypes(), reply.getAssociatedModifierIDs());
        ScrollView scroll = new ScrollView(getActivity());
        rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        content.addView(scroll);
        bindModifiers();
    }

    /** One check box a modifier, type after type, then the diagnosis the choice leaves, if one. */
    private void bindModifiers() {
        rows.removeAllViews();
        for (ModifierType type : reply.getModifierTypes()) {
            for (final Modifier modifier : type.getModifiers()) {
                CheckBox row = new CheckBox(getActivity());
                row.setText(modifier.getName());
                row.setChecked(modifiers.isSelected(modifier));
                row.setEnabled(modifiers.isSelected(modifier) || modifiers.isSelectable(modifier));
                row.setOnClickListener(v -> {
                    if (modifiers.isSelected(modifier)) {
                        modifiers.deselect(modifier);
                    } else {
                        modifiers.select(modifier);
                    }
                    bindModifiers();
                });
                rows.addView(row);
            }
        }
        String match = modifiers.findSingleMatchId();
        for (final Diagnosis diagnosis : reply.getDiagnoses()) {
            if (diagnosis.getDiagnosisID().equals(match)) {
                Button use = new Button(getActivity());
                use.setId(OrderViewIds.calculator_match);
                use.setText(diagnosis.getName());
                use.setOnClickListener(v -> resolve(diagnosis));
                rows.addView(use);
            }
        }
    }

    private void resolve(Diagnosis diagnosis) {
        ((DxHost) getActivity()).onDiagnosisResolved(diagnosis);
    }
}
