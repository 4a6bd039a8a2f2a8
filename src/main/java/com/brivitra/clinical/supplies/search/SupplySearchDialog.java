/*
 * A search dialog for supplies that queries with the current patient and encounter and hands the
 * chosen supply back to the fragment that contains it. show packs the initial items and the load
 * settings into the arguments, and onCreate reads the settings back. createAdapter builds the row
 * adapter once with those settings and reuses it afterward. The parent fragment, captured in
 * onAttach, receives either the selected supply or a cancel notice, and the dialog closes itself
 * whenever it pauses.
 */
package com.brivitra.clinical.supplies.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.supplies.SupplyFragment;
import com.brivitra.clinical.supplies.SupplyStrings;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.command.SearchRecords;
import com.brivitra.haiku.android.infrastructure.command.SearchSupplies;
import com.brivitra.haiku.android.infrastructure.command.Supply;
import com.brivitra.haiku.android.infrastructure.search.GoalViewHolder;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.haiku.android.infrastructure.search.BaseRecordAdapter;

import java.util.ArrayList;

public class SupplySearchDialog extends GoalViewHolder<Supply>
{
    private SupplyFragment supplyFragment;
    private LoadSettings.Response settings;
    private SupplyListAdapter adapter;

    public static void show(FragmentManager manager, ArrayList<Supply> items, LoadSettings.Response settings)
    {
        SupplySearchDialog dialog = new SupplySearchDialog();
        Bundle b = GoalViewHolder.createArguments(items, false, true, true);
        // onCreate must read the settings with this same key. They travel as a Serializable inside
        // the arguments, which Android keeps when the dialog is recreated.
        b.putSerializable("SupplySearchDialogFragment.supply_settings", settings);
        dialog.setArguments(b);
        dialog.show(manager, SupplySearchDialog.class.getName());
    }


    // Override Base Class Methods

    @Override
    protected String getDialogTitle()
    {
        return getString(SupplyStrings.supply_search_title);
    }

    @Override
    protected String getHintText()
    {
        return getString(SupplyStrings.supply_search_hint);
    }

    @Override
    public ProblemRequest getSearchType()
    {
        return ProblemRequest.Supply;
    }

    @Override
    protected SearchRecords.Request buildSearchRequest(String query, long queryId)
    {
        PatientContext pc = getPatientContext();
        // Pairs the query text and ID with the patient's ID and the encounter's DAT, so the
        // request names this patient and encounter.
        return new SearchSupplies.Request(query, getSearchType(), queryId, pc.getPatient().getID(), pc.getEncounter().getDAT());
    }

    @Override
    protected BaseRecordAdapter<Supply> createAdapter()
    {
        // Built once; later calls return the same adapter, so it keeps the settings held when it
        // was first made.
        if(adapter == null)
            adapter = new SupplyListAdapter(getContext(), items, this, settings);
        return adapter;
    }

    @Override
    public void onRecordSelected(Supply supply)
    {
        // Hands the supply to the parent before closing. The parent must be a SupplyFragment, or
        // the cast in onAttach fails.
        supplyFragment.addSupply(supply);
        dismiss();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        supplyFragment = (SupplyFragment)getParentFragment();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        supplyFragment.onSearchCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        settings = (LoadSettings.Response)getArguments().get("SupplySearchDialogFragment.supply_settings");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        dismiss();
    }
}
