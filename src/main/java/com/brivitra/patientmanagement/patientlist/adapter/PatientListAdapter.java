/*
 * Shows the patients of one patient list model, one row each, and passes a tap on a row to its
 * listener as an open-patient request from the adapter's source. A bind listener set by the
 * screen may add its own marks to each row after the adapter has filled it.
 */
package com.brivitra.patientmanagement.patientlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.Layouts;
import com.brivitra.patientmanagement.PatientManagementPlurals;
import com.brivitra.patientmanagement.PatientManagementStrings;
import com.brivitra.patientmanagement.ResourceIds;
import com.brivitra.patientmanagement.patientlist.PatientRecyclerAdapter;
import com.brivitra.patientmanagement.patientlist.binding.PatientBindListener;
import com.brivitra.patientmanagement.patientlist.binding.PatientViewHolder;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

public class PatientListAdapter extends PatientRecyclerAdapter {

    /**
     * What a screen showing the list does with the user's requests.
     */
    public interface PatientListAdapterListener {
        void openPatient(PLPatient patient, OpenPatientSource source);

        boolean canLoadMore();

        void reset();

        void applySearchFilter(CharSequence filter);
    }

    private final PatientListAdapterListener listener;
    private PatientListModel node;
    private final boolean selectable;
    private final OpenPatientSource openPatientSource;
    private PatientBindListener bindListener;
    private Context context;

    public PatientListAdapter(PatientListAdapterListener listener, PatientListModel node, boolean selectable, OpenPatientSource openPatientSource) {
        this.listener = listener;
        this.node = node;
        this.selectable = selectable;
        this.openPatientSource = openPatientSource;
    }

    protected PatientListAdapterListener getAdapterListener() {
        return listener;
    }

    public PatientListAdapterListener getOwner() {
        return listener;
    }

    public PatientListModel getNode() {
        return node;
    }

    public void setNode(PatientListModel node) {
        this.node = node;
    }

    public PatientListModel getPatientListModel() {
        return node;
    }

    @Override
    public PatientListModel getModel() {
        return node;
    }

    @Override
    public void setModel(PatientListModel model) {
        setNode(model);
        notifyDataSetChanged();
    }

    /**
     * Drops the screen's bind listener; the list screen sets it again when it shows this adapter.
     */
    @Override
    public void release() {
        bindListener = null;
    }

    public void setBindListener(PatientBindListener bindListener) {
        this.bindListener = bindListener;
    }

    public Context getContext() {
        return context;
    }

    public OpenPatientSource getOpenPatientSource() {
        return openPatientSource;
    }

    /**
     * The adapter position of the patient with this id, or -1.
     */
    public int getPositionForPatient(String patientId) {
        return node == null ? -1 : node.indexOfPatient(patientId);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public int getItemCount() {
        return node == null ? 0 : node.getPatients().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View row = LayoutInflater.from(parent.getContext()).inflate(Layouts.patientListItem, parent, false);
        return new PatientViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PLPatient patient = node.getPatients().get(position);
        PatientViewHolder patientHolder = (PatientViewHolder) holder;
        patientHolder.nameText.setText(patient.getName());
        patientHolder.locationText.setText(patient.getLocation());
        patientHolder.detailsText.setText(patient.getDemographics());
        if (bindListener != null) {
            bindListener.bindPatient(patientHolder, patient);
        }
    }

    /**
     * Makes a tap on a selectable list's row open its patient through the listener. The list calls it
     * after each row's bind, whichever adapter bound the row.
     */
    public void bindRowClick(RecyclerView.ViewHolder holder, int position) {
        if (selectable) {
            final PLPatient patient = node.getPatients().get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.openPatient(patient, openPatientSource);
                    }
                }
            });
        }
    }

    /**
     * The layout of the list's header row, which bindHeader fills.
     */
    public int getLayoutId() {
        return Layouts.patientListHeader;
    }

    /**
     * Fills the header row: the list's title and patient count, and a back button that resets the list.
     */
    public void bindHeader(View header) {
        Context context = header.getContext();
        int count = node == null ? 0 : node.getPatients().size();
        String title = node == null || TextUtils.isEmpty(node.getItemTitle()) ? null : node.getItemTitle().trim();
        ((TextView) header.findViewById(ResourceIds.headerTitle)).setText(title);
        TextView countText = header.findViewById(ResourceIds.headerPatientCount);
        if (listener != null && listener.canLoadMore()) {
            countText.setText(context.getResources().getString(PatientManagementStrings.patientCountWithLimit, count, 500));
        } else {
            countText.setText(context.getResources().getQuantityString(PatientManagementPlurals.patientCount, count, count));
        }
        header.findViewById(ResourceIds.headerBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.reset();
                }
            }
        });
    }
}
