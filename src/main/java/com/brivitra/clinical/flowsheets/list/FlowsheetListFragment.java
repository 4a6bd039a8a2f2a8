/*
 * Shows the flowsheet list in a RecyclerView whose AbbreviationAdapter reads its entries from the
 * gateway's session, plus a message area for the no-access and empty cases. The adapter is built
 * in onCreate because onCreateView attaches it, and onActivityCreated and updateContent notify it
 * afterward. updateContent sets the adapter's highlighted flag from the read-only context check
 * and rebinds all rows; it runs when the activity is created and again whenever a session loads.
 */
package com.brivitra.clinical.flowsheets.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.gateway.FlowsheetsPageFragment;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;

/**
 * Contains the configuration UI for the list portion of flowsheets
 */
public class FlowsheetListFragment extends FlowsheetsPageFragment {
    private AbbreviationAdapter adapter;

    private void updateContent() {
        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        // The flag reaches rows only when they are rebound, hence the notify right after it.
        adapter.setHighlighted(FlowsheetUtils.isReadOnlyContext(encounter, getEpicSettings(), getGateway().getSession()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSessionLoaded(FlowsheetsSession session) {
        super.onSessionLoaded(session);
        updateContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView errorText = (TextView)getView().findViewById(ViewIds.error_text);
        // This view is the message container; it starts visible and is hidden only when access is
        // allowed and the list has entries.
        View recyclerView =  getView().findViewById(ViewIds.message_container);
        recyclerView.setVisibility(View.VISIBLE);

        // Access is checked before list contents, so a user without access sees the no-access
        // message even when the list has entries; in that case the adapter's item count is zero.
        if (!getGateway().getSession().getFsSecurity().allowedAccess) {
            errorText.setText(FlowsheetsStrings.no_access_message);
            adapter.notifyDataSetChanged();
        }
        else if (getGateway().getSession().getFsSettings().list == null ||
                getGateway().getSession().getFsSettings().list.length == 0){
            errorText.setText(FlowsheetsStrings.no_flowsheets_message);
        } else {
            recyclerView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        updateContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView needs it, with the gateway serving as the adapter's
        // session source.
        adapter = new AbbreviationAdapter(getGateway());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.flowsheet_list_fragment, container, false);

        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(ViewIds.flowsheet_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        setContentView(rootView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showContent();
    }
}
