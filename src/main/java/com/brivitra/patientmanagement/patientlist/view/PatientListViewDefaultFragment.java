/*
 * Uses the simple adapter, hides status filters that the node has no icons for, and keeps a search
 * filter helper in step with the query sent to the host. The helper is attached in onStart once an
 * adapter exists, or on the first applySearchFilter, then updated on later queries and dropped in
 * onStop.
 */
package com.brivitra.patientmanagement.patientlist.view;

import android.app.Activity;

import com.brivitra.haiku.android.SearchFilterHelper;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.sort.PatientListFilter;
import com.brivitra.patientmanagement.patientlist.PatientListItemType;
import com.brivitra.patientmanagement.patientlist.adapter.PatientListAdapter;
import com.brivitra.patientmanagement.patientlist.adapter.SimplePatientListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Default patient list fragment subclass.
 */
public class PatientListViewDefaultFragment extends PatientListViewFragment implements SearchFilterHelper.Listener {
    private SearchFilterHelper helper;

    public PatientListViewDefaultFragment() {}

    @Override
    public PatientListAdapter createAdapter(Activity activity) {
        SimplePatientListAdapter simpleAdapter = new SimplePatientListAdapter(this, getNode(), true, OpenPatientSource.PatientList);
        // The adapter is initialized before getOrCreateAdapter gets it.
        simpleAdapter.initialize();
        return simpleAdapter;
    }

    @Override
    public void onRefreshRequested() {
        // Refresh requests reset the list through the host rather than calling refreshPatients.
        host.reset();
    }

    @Override
    public List<PatientListFilter> getFilters() {
        if(getNode() == null){
            return new ArrayList<>();
        }

        List<PatientListFilter> ret = super.getFilters();
        // A filter is kept only when the node's status icon keys contain the item type's value as
        // a string. Example: keys holding only the Notes key leave name, location and new notes.
        if(!getNode().getStatusIconKeys().contains(Integer.toString(PatientListItemType.Results.getValue()))) {
            ret.remove(PatientListFilter.ByNewResults);
        }
        if(!getNode().getStatusIconKeys().contains(Integer.toString(PatientListItemType.Notes.getValue()))) {
            ret.remove(PatientListFilter.ByNewNotes);
        }

        return ret;
    }

    @Override
    public void applySearchFilter(CharSequence search) {
        // The host gets the query first; then the helper is created with it or updated to it.
        super.applySearchFilter(search);
        if(helper == null){
            helper = SearchFilterHelper.attachWithQuery(this, search);
        } else {
            helper.setQuery(search);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper is attached only when an adapter already exists; otherwise the first
        // applySearchFilter attaches it.
        if(hasAdapter())
            helper = SearchFilterHelper.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        helper = null;
    }
}
