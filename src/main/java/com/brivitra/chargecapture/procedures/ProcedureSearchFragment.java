/*
 * The procedure search screen of a patient: the patient's preference lists (a child
 * PreferenceListFragment, loaded when the screen opens) and, once the user submits text in the
 * activity's search field, the procedures the search found above them. A tapped procedure or
 * preference list entry goes, through the ProcedureSearchController, to the activity.
 */
package com.brivitra.chargecapture.procedures;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.chargecapture.IdResources;
import com.brivitra.chargecapture.LayoutResources;
import com.brivitra.chargecapture.model.PrefListItem;
import com.brivitra.chargecapture.model.Procedure;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.List;

public class ProcedureSearchFragment extends BaseFragment<Object, Object>
        implements PreferenceListFragment.PreferenceListener, ProcedureSearchController.ProcedureSearchView {
    /**
     * Keys of the arguments bundle; newInstance writes them and onViewCreated reads them back.
     */
    private static final String PATIENT_ID = "ProcedureSearchFragment.patientID";
    private static final String PATIENT_DAT = "ProcedureSearchFragment.patientDAT";

    private ProcedureSearchController controller;
    private ListView results;

    /**
     * Patient ID and DAT travel in the arguments so they are still there when the system recreates
     * the fragment.
     */
    public static ProcedureSearchFragment newInstance(String patientID, String patientDAT) {
        Bundle args = new Bundle();
        args.putString(PATIENT_ID, patientID);
        args.putString(PATIENT_DAT, patientDAT);
        ProcedureSearchFragment fragment = new ProcedureSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(LayoutResources.procedure_search_fragment, container, false);
        results = content.findViewById(IdResources.procedure_results);
        // controller is only assigned in onViewCreated, which runs before any row can be tapped.
        results.setOnItemClickListener((parent, view, position, id) ->
                controller.onProcedureClicked((Procedure) parent.getItemAtPosition(position)));
        setContentView(content);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The content is shown at once; the preference list child shows its own loading state
        // until its lists arrive.
        showContent();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment serves as both the CallContext and the view of the controller. The activity
        // must implement ProcedureSelectionListener, or this cast throws ClassCastException.
        controller = new ProcedureSearchController(this, getEpicConnection(), this,
                (ProcedureSearchController.ProcedureSelectionListener) getActivity(),
                getArguments().getString(PATIENT_ID), getArguments().getString(PATIENT_DAT));
        // On recreation the child fragment manager restores the PreferenceListFragment, so a new
        // one is added only when none is found. commitNow adds it synchronously, so
        // loadPreferenceLists below finds it through getPreferenceList.
        if (getPreferenceList() == null) {
            getChildFragmentManager().beginTransaction()
                    .add(IdResources.preference_list_container, new PreferenceListFragment()).commitNow();
        }
        // The search field belongs to the activity, not this layout. Without it no search can
        // start, but the preference lists still load.
        TextView searchField = getActivity().findViewById(IdResources.edittext_common);
        if (searchField != null) {
            searchField.setOnEditorActionListener((v, actionId, event) -> {
                // Submits on the keyboard's search action, or on Enter key-down; event is null for
                // plain editor actions. A key-up of Enter returns false and is left to others.
                boolean submit = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
                if (submit) {
                    // Surrounding spaces are trimmed, so "  knee " searches "knee"; empty text is
                    // still sent.
                    controller.search(v.getText().toString().trim());
                }
                return submit;
            });
        }
        controller.loadPreferenceLists();
    }

    @Override
    public void onDestroyView() {
        // Removes the listener from the activity's field so it stops calling into the controller
        // of this destroyed view.
        TextView searchField = getActivity().findViewById(IdResources.edittext_common);
        if (searchField != null) {
            searchField.setOnEditorActionListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public PreferenceListFragment getPreferenceList() {
        // Looks the child up on every call, so it is null until onViewCreated has added it.
        return (PreferenceListFragment) getChildFragmentManager().findFragmentById(IdResources.preference_list_container);
    }

    @Override
    public void showProcedures(List<Procedure> procedures) {
        // Each result gets a new adapter; an empty list, for example after a failed search, hides
        // the results view entirely.
        results.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, procedures));
        results.setVisibility(procedures.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemSelected(PrefListItem item) {
        // A preference list entry tapped in the child PreferenceListFragment goes to the
        // controller.
        controller.onPreferenceItemClicked(item);
    }

    @Override
    public void onRefreshRequested() {
        // A refresh repeats the same request for the same patient.
        controller.loadPreferenceLists();
    }
}
