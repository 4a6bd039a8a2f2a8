/*
 * Connects LabPatientListAdapter to the fragment that hosts the list. It creates the adapter with
 * itself as the listener, and forwards each adapter callback unchanged to the host, which getListHost
 * casts to PresenterCallbacks. The host must implement that interface, or the first call that is
 * forwarded fails.
 */
package com.brivitra.clinical.lab.patientlist;

import android.app.Activity;

import com.brivitra.patientmanagement.patientlist.adapter.PatientListAdapter;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.view.PatientListViewDefaultFragment;
import com.brivitra.patientmanagement.patientlist.view.PatientListViewFragment;

public class LabPatientListPresenter extends PatientListViewDefaultFragment implements LabPatientListAdapter.AdapterCallbacks {

    /**
     * Implemented by LabPatientListFragment; the adapter's queries and taps reach the host only
     * through this interface.
     */
    public interface PresenterCallbacks extends PatientListViewFragment.PatientListViewHost {
        boolean isTakenEnabled();
        boolean isShowServiceUnit();
        void openPatient(PLPatient patient);
    }

    /** Overrides PatientListViewFragment. Creates a new {@link LabPatientListAdapter} for the
     * {@link androidx.recyclerview.widget.RecyclerView}
     *
     * @param activity The {@link android.app.Activity} hosting the view.
     * @return A new {@link PatientListAdapter}. */
    @Override
    public PatientListAdapter createAdapter(Activity activity) {
        // The presenter passes itself as the listener, so the adapter's casts succeed; the rows
        // come from getNode and can be selected.
        return new LabPatientListAdapter(this, getNode(), true);
    }

    /** Override from the adapter callbacks.
     * @return Indicates if we should display the service unit name.
     */
    @Override
    public boolean isShowServiceUnit() {
        return getListHost().isShowServiceUnit();
    }

    /** Cast the super class host into the host that implements the
     * {@link com.brivitra.clinical.lab.patientlist.LabPatientListPresenter.PresenterCallbacks} interface.
     *
     * @return A reference to PresenterCallbacks */
    @Override
    public PresenterCallbacks getListHost() {
        // Throws ClassCastException if the hosting fragment does not implement PresenterCallbacks.
        return (PresenterCallbacks) super.getListHost();
    }

    @Override
    public int getSpanCount() {
        // Returns a fixed span count of 2 for every list.
        return 2;
    }

    @Override
    public boolean isTakenEnabled() {
        return getListHost().isTakenEnabled();
    }

    /** Overrides Adapter Callbacks.
     *
     * @param patient The Patient to open.*/
    @Override
    public void openPatient(PLPatient patient) {
        getListHost().openPatient(patient);
    }
}
