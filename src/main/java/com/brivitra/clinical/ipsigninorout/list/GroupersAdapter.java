/*
 * The rows of the groupers screen: each department or team (GrouperViewHolder), the patients of
 * the expanded ones under it (PatientViewHolder), and last a row that opens the department or
 * team picker. Selections go to the shared ShiftDetailsViewModel, which tells the adapter to
 * redraw through its counts.
 */
package com.brivitra.clinical.ipsigninorout.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.LayoutIds;
import com.brivitra.clinical.ipsigninorout.communication.Patient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Flattens the view model's groupers into rows: each grouper, followed by its patients when its ID
 * is in the expanded set, plus one extra position at the end for the add row. Row clicks come back
 * through GrouperCallback and PatientCallback. Expanding only changes the local set and rebuilds,
 * while selections go to ShiftDetailsViewModel. The rows are rebuilt from the view model whenever
 * a count setter, selectIndex or clearSelection is called, so the view model's groupers list is
 * the only source of the data shown.
 */
public final class GroupersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GrouperCallback, PatientCallback {

    /** The screen around the list: it shows its empty state when there are no groupers. */
    public interface GroupersState {
        void setEmptyStateVisible(boolean isVisible);
    }

    /**
     * View types; TYPE_ADD is used only for the position after the last row.
     */
    private static final int TYPE_GROUPER = 0;
    private static final int TYPE_PATIENT = 1;
    private static final int TYPE_ADD = 2;

    /** One row: a grouper, or one of its patients when patient is set. */
    private static final class Row {
        final PatientGrouper grouper;
        final Patient patient;

        Row(PatientGrouper grouper, Patient patient) {
            this.grouper = grouper;
            this.patient = patient;
        }
    }

    private final LayoutInflater inflater;
    private final ShiftDetailsViewModel viewModel;
    private final BitmapLoader bitmapLoader;
    private final ViewModelFactory picker;
    private final GroupersState state;
    /**
     * Grouper IDs, not positions, so a grouper stays open across rebuilds even when rows above it
     * change; an ID no longer in the view model just matches nothing.
     */
    private final Set<String> expanded = new HashSet<>();
    private final List<Row> rows = new ArrayList<>();

    public GroupersAdapter(Context context, ShiftDetailsViewModel viewModel, BitmapLoader bitmapLoader, ViewModelFactory picker, GroupersState state) {
        this.inflater = LayoutInflater.from(context);
        this.viewModel = viewModel;
        this.bitmapLoader = bitmapLoader;
        this.picker = picker;
        this.state = state;
        buildRows();
    }

    /**
     * Rows go grouper, then its patients. A placeholder's getPatients is empty, so it never gets
     * patient rows. Example: A with 2 patients expanded and B collapsed give rows A, A/p1, A/p2,
     * B, and the add row sits at position 4.
     */
    private void buildRows() {
        rows.clear();
        for (PatientGrouper grouper : viewModel.getGroupers()) {
            rows.add(new Row(grouper, null));
            if (expanded.contains(grouper.getId())) {
                for (Patient patient : grouper.getPatients()) {
                    rows.add(new Row(grouper, patient));
                }
            }
        }
    }

    private void refresh() {
        buildRows();
        // The whole list is rebuilt and positions may shift, so every row is redrawn.
        notifyDataSetChanged();
    }

    /** Expands the grouper at the given index of the view model's groupers. */
    public void selectIndex(Integer index) {
        List<PatientGrouper> groupers = viewModel.getGroupers();
        // A null, out-of-range or placeholder index does nothing; a placeholder has no patients to
        // show under it.
        if (index != null && index >= 0 && index < groupers.size() && !groupers.get(index).isPlaceholder()) {
            expanded.add(groupers.get(index).getId());
            refresh();
        }
    }

    /** Collapses every grouper and shows the cleared selection. */
    public void clearSelection() {
        expanded.clear();
        refresh();
    }

    public void setGroupCount(int count) {
        // The empty state shows exactly when the count is zero.
        state.setEmptyStateVisible(count == 0);
        refresh();
    }

    public void setSelectedCount(int count) {
        // The count itself is not used; rebuilding reads the new selection from the view model.
        refresh();
    }

    public void setCounts(int selectedGroupers, int selectedPatients) {
        refresh();
    }

    /** Redraws the rows of the patient whose photo came in. */
    public void refreshPatientPhoto(String patientId) {
        for (int i = 0; i < rows.size(); i++) {
            Patient patient = rows.get(i).patient;
            // Redraws every row of the patient, one per expanded grouper that lists it; patientId
            // must not be null because equals is called on it.
            if (patient != null && patientId.equals(patient.getId())) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra position is the add row, so the list shows it even with no groupers.
        return rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == rows.size()) {
            return TYPE_ADD;
        }
        return rows.get(position).patient != null ? TYPE_PATIENT : TYPE_GROUPER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUPER) {
            return new GrouperViewHolder(inflater.inflate(LayoutIds.grouper_item, parent, false), this);
        } else if (viewType == TYPE_PATIENT) {
            return new PatientViewHolder(inflater.inflate(LayoutIds.grouper_patient_item, parent, false), this);
        }
        // Any other type is the add row; a click opens the department or team picker through the
        // picker host.
        View addRow = inflater.inflate(LayoutIds.grouper_add_item, parent, false);
        addRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.showDeptOrTeamPicker();
            }
        });
        // The add row has nothing to bind, so a plain holder is enough.
        return new RecyclerView.ViewHolder(addRow) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GrouperViewHolder) {
            // The holder gets its position so that it can report it back to onExpandGrouper.
            PatientGrouper grouper = rows.get(position).grouper;
            ((GrouperViewHolder) holder).bind(position, grouper, expanded.contains(grouper.getId()));
        } else if (holder instanceof PatientViewHolder) {
            Row row = rows.get(position);
            // The check state is read from the grouper's selected patient IDs, and a photo is
            // asked for only when the patient has an ID.
            String patientId = row.patient.getId();
            ((PatientViewHolder) holder).bind(row.grouper.getId(), row.patient,
                    row.grouper.getSelectedPatients().contains(patientId),
                    patientId != null ? bitmapLoader.loadBitmap(patientId) : null);
        }
    }

    @Override
    public void onExpandGrouper(int position) {
        // A stale position does nothing; on a patient row the grouper it belongs to is toggled.
        if (position < 0 || position >= rows.size()) {
            return;
        }
        String grouperId = rows.get(position).grouper.getId();
        // remove returns false when the ID was absent, so this one step toggles.
        if (!expanded.remove(grouperId)) {
            expanded.add(grouperId);
        }
        refresh();
    }

    @Override
    public void onSelectGrouper(String grouperId, boolean selected) {
        // The view model updates its counts, and through them the rows are rebuilt.
        viewModel.setGrouperSelected(grouperId, selected);
    }

    @Override
    public void onSelectAllPatients(String grouperId, boolean selected) {
        viewModel.setAllPatientsSelected(grouperId, selected);
    }

    @Override
    public void onPatientSelected(String grouperId, String patientId, boolean selected) {
        viewModel.setPatientSelected(grouperId, patientId, selected);
    }
}
