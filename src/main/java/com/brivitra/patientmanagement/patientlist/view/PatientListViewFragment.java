/*
 * Shows one patient list model through an adapter and passes the adapter's open, reset and search
 * requests on to a host found when the fragment attaches. onAttach finds the host in the Activity
 * or the parent fragment. setNode and onResume both give the adapter from getOrCreateAdapter to
 * host.showAdapter, and createAdapter is the hook that subclasses replace to supply their own
 * adapter type. The node and the adapter are shared state: the adapter is built once and rebound
 * to the current node on later calls. It is dropped when instance state is saved, so the next
 * resume builds a fresh one.
 */
package com.brivitra.patientmanagement.patientlist.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.PatientManagementStrings;
import com.brivitra.patientmanagement.sort.PatientListFilter;
import com.brivitra.patientmanagement.sortmenu.PatientListMenuAction;
import com.brivitra.patientmanagement.patientlist.adapter.PatientListAdapter;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass of {@link com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment}
 * that displays a patient list and forwards patient list actions to its host.
 */
public class PatientListViewFragment extends BaseFragment implements PatientListAdapter.PatientListAdapterListener {

    /**
     * Provides the text and click handling for the Fragment's header.
     */
    public interface PatientListViewHeader {
        String getTitle();

        /**
         * getHeaderTitle shows this instead of the default list title whenever it is non-null.
         */
        String getSubtitle();

        View.OnClickListener getClickListener();
    }

    /**
     * Interface used by the Fragment to request actions from its host.
     */
    public interface PatientListViewHost {
        /**
         * Refresh the selected patient list.
         */
        void refreshPatients();

        /**
         * Opens the patient specified by the provided <code>PLPatient</code> instance.
         *
         * @param patient      The patient to be opened in patient context.
         * @param photoSource  Where the patient is being opened from.
         */
        void openPatient(PLPatient patient, OpenPatientSource photoSource);

        /**
         * Reset the current patient list.
         */
        void reset();

        /**
         * Opens the patient with the provided menu entry and action.
         *
         * @param patient     The patient to be opened.
         * @param menuEntry   The menu entry to open.
         * @param action      The action to open the patient with.
         * @param photoSource Where the patient is being opened from.
         */
        void openPatientWithMenu(PLPatient patient, MenuEntry menuEntry, OpenPatientUriParser.Options action, OpenPatientSource photoSource);

        /**
         * Apply a search filter to the patients loaded in the view
         *
         * @param search a search filter to apply
         */
        void applySearchFilter(CharSequence search);

        /**
         * Displays the provided {@link PatientListAdapter}.
         * @param adapter An adapter for the patient list to be displayed.
         */
        void showAdapter(PatientListAdapter adapter);

        /**
         * @return The formatter handed to photo patient list adapters.
         */
        DateFormatter getPhotoSource();
    }

    /**
     * Packs the node into a new Bundle as a Serializable under a fixed key, for use as the
     * fragment's arguments.
     */
    public static Bundle createArguments(PatientListModel node) {
        Bundle args = new Bundle();
        args.putSerializable("PatientListViewFragment_NODE", node);
        return args;
    }

    /**
     * Shared by every instance through getLoadThreshold; canLoadMore turns true only once the node
     * reports at least this many items.
     */
    public static int loadThreshold = 500;
    // The Haiku-specific data model structure
    protected PatientListModel node;
    /**
     * Set in onAttach; reset and applySearchFilter skip the call while it is null, but openPatient
     * and the showAdapter calls dereference it directly.
     */
    protected PatientListViewHost host;
    /**
     * Built lazily by getOrCreateAdapter and set back to null in onSaveInstanceState.
     */
    protected PatientListAdapter adapter;
    private PatientListViewHeader header;

    /**
     * Children should override this method to provide their own instance of the adapter
     * Called when an adapter is first needed
     * @param activity the activity displaying this fragment
     * @return a list adapter to use for the recycler view
     */
    protected PatientListAdapter createAdapter(Activity activity) {
        // Base default opens patients from the PatientList source; the default and quick task
        // subclasses replace this.
        return new PatientListAdapter(this, getNode(), true, OpenPatientSource.PatientList);
    }

    public PatientListViewHeader getHeader() {
        return header;
    }

    /**
     * Build the title describing this page in the host Activity
     */
    public String getHeaderTitle() {
        PatientListViewHeader header = getHeader();
        // A header subtitle, when present, wins over the default title; the header's own title is
        // not used here.
        if(header != null && header.getSubtitle() != null)
            return header.getSubtitle();

        // Needs an attached Context, since getContext is dereferenced.
        return getContext().getString(PatientManagementStrings.patient_list_title);
    }

    public PatientListModel getNode() {
        return node;
    }

    @Override
    public void openPatient(PLPatient patient, OpenPatientSource photoSource) {
        // Delegates straight to the host; the quick task subclass overrides this to pick a
        // flowsheet time first.
        host.openPatient(patient, photoSource);
    }

    @Override
    public boolean canLoadMore() {
        // Example with the default threshold of 500: a node reporting 499 items gives false, and
        // 500 gives true. No node gives false.
        return (getNode() != null && getNode().getTotalNumberOfItems() >= getLoadThreshold());
    }

    public PatientListViewHost getListHost() {
        return host;
    }

    public List<PatientListFilter> getFilters() {
        // A new list is built on each call, so subclasses can add and remove entries freely; the
        // base order is name, location, new results, new notes.
        ArrayList<PatientListFilter> ret = new ArrayList<>();
        ret.add(PatientListFilter.ByName);
        ret.add(PatientListFilter.ByLocation);
        ret.add(PatientListFilter.ByNewResults);
        ret.add(PatientListFilter.ByNewNotes);
        return ret;
    }

    public PatientListAdapter getOrCreateAdapter() {
        // The first call builds through createAdapter, so subclass overrides decide the adapter
        // type.
        if(adapter == null) {
            adapter =  createAdapter(getActivity());
        }else{
            // Later calls rebind the existing adapter to the current node and redraw every row, so
            // callers always get an adapter that reflects getNode.
            adapter.setNode(getNode());
            adapter.notifyDataSetChanged();
        }

        return adapter;
    }

    public boolean hasAdapter() {
        return adapter != null;
    }

    public int getLoadThreshold() {
        return loadThreshold;
    }

    protected void setHeader(PatientListViewHeader header) {
        this.header = header;
    }

    public void setNode(PatientListModel node) {
        this.node = node;

        // When the fragment is not resumed, display waits for onResume, which does the same
        // getOrCreateAdapter and showAdapter steps. A null node leaves the current display as it
        // is.
        if(node != null && isResumed()){
            PatientListAdapter listAdapter = getOrCreateAdapter();
            getListHost().showAdapter(listAdapter);
        }
    }

    @Override
    public void reset() {
        if (host != null) {
            host.reset();
        }
    }

    @Override
    public void applySearchFilter(CharSequence search) {
        if (host != null) {
            host.applySearchFilter(search);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The Activity is checked first, so it wins when both it and the parent fragment implement
        // the host interface. If neither does, attaching fails with an IllegalStateException.
        if (context instanceof PatientListViewHost) {
            host = (PatientListViewHost) context;
        } else {
            if (getParentFragment() != null && getParentFragment() instanceof PatientListViewHost) {
                host = (PatientListViewHost) getParentFragment();
            } else {
                throw new IllegalStateException(getClass().getName() + " must be placed in an activity or fragment that implements " + PatientListViewHost.class.getName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redisplays the node after every resume; after onSaveInstanceState has cleared the
        // adapter, this is where a new one gets built.
        if(getNode() != null){
            PatientListAdapter listAdapter = getOrCreateAdapter();
            getListHost().showAdapter(listAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is saved first; then the adapter reference is dropped, so hasAdapter reports false
        // until getOrCreateAdapter builds a new one.
        super.onSaveInstanceState(outState);

        // Clear adapter data. All data will stored in Node.
        adapter = null;
    }

    /**
     * Defaults for subclasses: no menu entry, a span count of 0, no menu actions, refresh enabled,
     * and a menu action handler that does nothing.
     */
    public MenuEntry getMenuEntry() {
        return null;
    }

    public int getSpanCount() {
        return 0;
    };

    public List<PatientListMenuAction> getMenuActions() {
        return null;
    };

    public boolean isRefreshEnabled() {
        return true;
    };

    public void handleMenuAction(PatientListMenuAction action) { };
}
