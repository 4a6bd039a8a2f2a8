/*
 * The medication alternatives page: asks LoadMedAlternatives for the alternatives to the
 * medication being ordered. With none it goes straight on (onAlternativesLoaded); otherwise it
 * lists them with their coverage, and the user keeps the medication, picks an alternative or (when
 * allowed) reorders the previous order. The parent is the AlternativesListener.
 */
package com.brivitra.clinical.orders.alternatives;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.LoadMedAlternatives;
import com.brivitra.clinical.orders.command.LoadOrderEdit;
import com.brivitra.clinical.orders.model.AltMed;
import com.brivitra.clinical.orders.model.OELoadableMed;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The alternatives are loaded when the view is created, and the reply decides between going
 * straight on and showing the list. The arguments come from createArguments.
 */
public class AlternativesFragment extends BaseFragment {
    /**
     * The medication is cast to Serializable so it can go into the Bundle. An OELoadableMed that
     * is not Serializable throws ClassCastException here.
     */
    public static Bundle createArguments(String orderSession, String node, String encounterDAT, OELoadableMed med,
                                         LoadOrderEdit.Response loadResponse, boolean allowReorder) {
        Bundle args = new Bundle();
        args.putString("OrderSession", orderSession);
        args.putString("Node", node);
        args.putString("EncounterDAT", encounterDAT);
        args.putSerializable("Med", (Serializable) med);
        args.putSerializable("LoadResponse", loadResponse);
        args.putBoolean("AllowReorder", allowReorder);
        return args;
    }

    /**
     * This is the inflated layout itself. Views are looked up through it after the reply arrives,
     * because the view this fragment returns is the one from super.onCreateView.
     */
    private View content;

    private AlternativesListener getListener() {
        return (AlternativesListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = inflater.inflate(OrderLayouts.alternatives, container, false);
        // The layout is handed to the base class first, and the base class's view is returned
        // instead of content.
        setContentView(content);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OELoadableMed med = (OELoadableMed) getArguments().getSerializable("Med");
        showProgressBar();
        // The request carries the session, node, encounter and the medication's definition ID. The
        // service name is the same one that tags onAlternativesLoaded, the handler for this reply.
        startCommand("Epic.Mobile.OrderEntry.LoadMedAlternatives",
                new LoadMedAlternatives.Request(getArguments().getString("OrderSession"), getArguments().getString("Node"),
                        getArguments().getString("EncounterDAT"), med.getMedDefinitionID()),
                LoadMedAlternatives.Response.class, false);
    }

    @ServiceName(name = "Epic.Mobile.OrderEntry.LoadMedAlternatives")
    protected void onAlternativesLoaded(Command<LoadMedAlternatives.Request, LoadMedAlternatives.Response> command) {
        // On an error the fragment shows it and stops, without telling the listener, so the flow
        // waits on this page.
        if (command.hasError()) {
            showError(command.getError());
            return;
        }
        final LoadMedAlternatives.Response response = command.getResponse();
        // With no alternatives nothing is listed. The listener gets the same onAlternativesLoaded
        // call the keep button makes.
        if (response.getAlternatives().length == 0) {
            getListener().onAlternativesLoaded(response);
            return;
        }
        final OELoadableMed med = (OELoadableMed) getArguments().getSerializable("Med");
        ((TextView) content.findViewById(OrderViewIds.alternatives_title)).setText(getString(OrderStrings.alternatives_title, med.getDisplayName()));
        ArrayList<String> rows = new ArrayList<>();
        for (AltMed alt : response.getAlternatives()) {
            // Each row is the display name, followed by the coverage on a second line only when
            // there is one. For example, "Drug A" with "Tier 2" gives "Drug A\nTier 2", and with
            // empty coverage just "Drug A".
            rows.add(TextUtils.isEmpty(alt.getCoverage()) ? alt.getDisplayName() : alt.getDisplayName() + "\n" + alt.getCoverage());
        }
        ListView list = content.findViewById(OrderViewIds.alternatives_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // The rows were built one per alternative in array order, so the clicked position indexes
        // the same response array.
        list.setOnItemClickListener((parent, v, position, id) -> {
            AltMed alt = response.getAlternatives()[position];
            // The medication being replaced is recorded on the chosen alternative before it goes
            // to the listener.
            alt.setOriginalSelectionMed(med);
            getListener().onAlternativeSelected(alt);
        });
        content.findViewById(OrderViewIds.alternatives_keep).setOnClickListener(v -> getListener().onAlternativesLoaded(response));
        View reorder = content.findViewById(OrderViewIds.alternatives_reorder);
        // The reorder button is always wired but is shown only when AllowReorder was set; GONE
        // hides it from taps.
        reorder.setVisibility(getArguments().getBoolean("AllowReorder") ? View.VISIBLE : View.GONE);
        reorder.setOnClickListener(v -> getListener().onReorderRequested());
        showContent();
    }
}
