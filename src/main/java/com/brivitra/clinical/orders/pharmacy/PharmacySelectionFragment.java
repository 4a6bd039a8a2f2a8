/*
 * The patient's pharmacies (LoadPharmacies) to send an order session's orders to: a tapped one is
 * saved (SavePharmacies) and the parent (PharmacyCallbacks) hears it; Skip closes the choice.
 */
package com.brivitra.clinical.orders.pharmacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.LoadPharmacies;
import com.brivitra.clinical.orders.command.SavePharmacies;
import com.brivitra.clinical.orders.model.Pharmacy;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.ArrayList;

/**
 * The flow is: onViewCreated starts LoadPharmacies, onPharmaciesLoaded fills the list, a tap
 * starts SavePharmacies, and onPharmacySaved hands the tapped pharmacy to the parent, which must
 * implement PharmacyCallbacks.
 */
public class PharmacySelectionFragment extends BaseFragment {
    /**
     * OrderSession and SignWorkflow go into the load request, and OrderSession also goes into the
     * save request. TypeSearchEnabled is carried only in the arguments.
     */
    public static Bundle createArguments(String patientID, String orderSession, boolean signWorkflow, boolean typeSearchEnabled) {
        Bundle args = new Bundle();
        args.putString("PatientID", patientID);
        args.putString("OrderSession", orderSession);
        args.putBoolean("SignWorkflow", signWorkflow);
        args.putBoolean("TypeSearchEnabled", typeSearchEnabled);
        return args;
    }

    private ListView list;
    /**
     * The pharmacy last tapped. It is held because the save response carries only updated order
     * ids and a message, not the pharmacy itself.
     */
    private Pharmacy chosen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(OrderLayouts.pharmacy_selection, container, false);
        // The inflated layout is given to BaseFragment, and the view returned is the one
        // BaseFragment's onCreateView builds.
        setContentView(content);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(OrderViewIds.pharmacy_selection_list);
        view.findViewById(OrderViewIds.pharmacy_selection_skip).setOnClickListener(v ->
                ((PharmacyCallbacks) getParentFragment()).onPharmacySelectionClosed());
        // The progress indicator stays until the load response arrives; showContent is called only
        // on success.
        showProgressBar();
        LoadPharmacies.Request request = new LoadPharmacies.Request();
        request.setOrderSession(getArguments().getString("OrderSession"));
        request.setSignWorkflow(getArguments().getBoolean("SignWorkflow"));
        startCommand("Epic.Mobile.OrderEntry.LoadPharmacies", request, LoadPharmacies.Response.class, false);
    }

    /**
     * Invoked through the ServiceName that matches the name passed to startCommand. On error, the
     * list is left without an adapter.
     */
    @ServiceName(name = "Epic.Mobile.OrderEntry.LoadPharmacies")
    protected void onPharmaciesLoaded(Command<LoadPharmacies.Request, LoadPharmacies.Response> command) {
        if (command.hasError()) {
            showError(command.getError());
            return;
        }
        final Pharmacy[] pharmacies = command.getResponse().getPharmacies();
        ArrayList<String> rows = new ArrayList<>();
        // Each row shows name and address on two lines. Rows are built in array order, so a row's
        // position equals the pharmacy's index, which the click handler relies on.
        for (Pharmacy pharmacy : pharmacies) {
            rows.add(pharmacy.getName() + "\n" + pharmacy.getAddress());
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, v, position, id) -> {
            // The position indexes the pharmacies array directly, because rows were added in the
            // same order.
            chosen = pharmacies[position];
            // A second tap before the save returns overwrites chosen, so the parent hears about
            // the pharmacy tapped last.
            showProgressBar();
            startCommand("Epic.Mobile.OrderEntry.SavePharmacies",
                    new SavePharmacies.Request(getArguments().getString("OrderSession"), chosen.getPhrID()),
                    SavePharmacies.Response.class, false);
        });
        showContent();
    }

    /**
     * On success, the parent gets the tapped pharmacy, the updated order ids and the message, with
     * resumeFlow always false here.
     */
    @ServiceName(name = "Epic.Mobile.OrderEntry.SavePharmacies")
    protected void onPharmacySaved(Command<SavePharmacies.Request, SavePharmacies.Response> command) {
        // On error, the parent is not called, and the list remains tappable for another attempt.
        if (command.hasError()) {
            showError(command.getError());
            return;
        }
        ((PharmacyCallbacks) getParentFragment()).onPharmacySaved(chosen, command.getResponse().getUpdatedOrderIDs(),
                command.getResponse().getSuccessMessage(), false);
    }
}
