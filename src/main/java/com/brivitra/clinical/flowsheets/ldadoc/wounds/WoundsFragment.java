/*
 * Shows the session's list in a RecyclerView page and hides an empty-state label once that list
 * has entries. The adapter is created in onCreate and attached in onCreateView. It is refreshed in
 * onActivityCreated and again whenever a session finishes loading. Each refresh recomputes row
 * highlighting from the current encounter and settings. The built view is handed to the parent
 * through setContentView, and the parent's onCreateView result is what gets returned.
 */
package com.brivitra.clinical.flowsheets.ldadoc.wounds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.gateway.FlowsheetsPageFragment;
import com.brivitra.clinical.flowsheets.list.DividerItemDecoration;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;

public class WoundsFragment extends FlowsheetsPageFragment
{
	private LdaListAdapter adapter;
	private TextView emptyView;

	private void refreshAdapter()
	{
		// Casts the host context to PatientContext; any other host type throws here.
		Encounter currentEncounter = ((PatientContext)getHostContext()).getEncounter();

		// The read-only check becomes the highlight flag, and notifyDataSetChanged then rebinds
		// every row so the icons are retinted with it.
		boolean highlightEntries = FlowsheetUtils.isReadOnlyContext(currentEncounter, getEpicSettings(), getGateway().getSession());	
		adapter.setHighlightEnabled(highlightEntries);
		adapter.notifyDataSetChanged();
	}
	
	private void updateEmptyView(FlowsheetsSession session)
	{
		// A null list counts as zero entries.
		int ldaCount = session.getLDAs() == null ? 0 : session.getLDAs().size();
		
		// Hide the empty view when there are LDAs to show
		if (ldaCount != 0)
		{
			// The code here only hides the label and never shows it again, so its initial
			// visibility comes from the layout.
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSessionLoaded(FlowsheetsSession session)
	{
		super.onSessionLoaded(session);
		refreshAdapter();
		updateEmptyView(session);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		refreshAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Created before any view exists so that onCreateView can attach it and refreshAdapter can
		// use it.
		adapter = new LdaListAdapter(getGateway());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View root = inflater.inflate(LayoutIds2.woundsPage, container, false);
		RecyclerView recyclerView = (RecyclerView)root.findViewById(ViewIds.ldaList);
		recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
		recyclerView.addItemDecoration(new DividerItemDecoration(container.getContext()));
		recyclerView.setAdapter(adapter);

		emptyView = (TextView) root.findViewById(ViewIds.emptyView);
		
		// Also runs here, not just in onSessionLoaded, so a session that loaded before the view
		// was built still hides the label.
		updateEmptyView(getGateway().getSession());
		
		setContentView(root);

		// The inflated root goes through setContentView instead of being returned; the returned
		// view comes from the superclass.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		showContent();
	}
}
