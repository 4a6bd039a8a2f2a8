/*
 * Adapter of the my-and-unassigned track board: a header row for the user's patients and one for
 * the unassigned ones, each followed by its section's patients (MyAndUnassignedState). A swiped
 * patient row asks the screen to assign (an unassigned patient) or unassign (one of the user's)
 * it; the state's results go to the screen, and an undo of the last change asks the screen to
 * send it. Loading again clears the screen's selection and reloads through its progress hooks.
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.commandObjects.TreatmentTeamCommands;
import com.brivitra.clinical.trackboard.commandObjects.UndoTreatmentTeam$SuccessfulPatient;
import com.brivitra.clinical.trackboard.common.ListStateSource;
import com.brivitra.clinical.trackboard.common.PatientRowState;
import com.brivitra.clinical.trackboard.common.TeamActionType;
import com.brivitra.clinical.trackboard.common.TrackboardItem;
import com.brivitra.clinical.trackboard.common.listeners.ProgressCallbacks;
import com.brivitra.clinical.trackboard.common.listeners.RowClickListener;
import com.brivitra.clinical.trackboard.common.listeners.TrackboardScreen;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.PatientSectionModel;
import com.brivitra.clinical.trackboard.model.TreatmentEditType;
import com.brivitra.clinical.trackboard.patients.PatientViewHolder;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Flattens the two sections of its MyAndUnassignedState into one row list. The adapter is that
 * state's UndoPatientCallbacks, so section changes and save or undo results come back here and are
 * passed on to the group view. Subclasses pick editability and create the holders.
 */
public abstract class PatientListAdapter<T extends TrackboardItem> extends ListStateSource<T> implements UndoPatientCallbacks {
    /**
     * View types returned by getItemViewType; createItem builds a HeaderViewHolder only for HEADER
     * and a patient holder for every other value.
     */
    private static final int HEADER = 0;
    private static final int PATIENT = 1;

    /**
     * Mixes PatientGroup markers and patients in display order: the MyPatient header, the user's
     * patients, the Unassigned header, then the unassigned patients. For example, 2 assigned and 1
     * unassigned patient give 5 rows, with headers at 0 and 3.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Null until initialize(), and nearly every method dereferences it, so initialize() must run
     * before patients are set or rows are bound.
     */
    private MyAndUnassignedState state;
    private PatientGroupView groupView;
    private TrackboardScreen screen;
    private ProgressCallbacks progress;

    protected PatientListAdapter(DateFormatter localizer) {
        super(localizer, null);
    }

    /** Whether the sections' rows may be swiped. */
    protected abstract boolean isEditable();

    /**
     * Registers this adapter as the listener of both sections, so each later add or remove in
     * either section calls onSectionChanged and rebuilds the rows.
     */
    public void initialize() {
        state = new MyAndUnassignedState(this);
        state.getAssignedSection().setDraggable(isEditable());
        state.getUnassignedSection().setDraggable(isEditable());
    }

    /**
     * Detaches this adapter from both sections; section changes after this no longer rebuild rows.
     */
    public void release() {
        state.release();
    }

    /**
     * Must be called before any row action, reload or state callback, because those call groupView
     * or progress directly. Row clicks go to the group view only if it implements
     * RowClickListener; otherwise the listener is set to null.
     */
    public void setCallbacks(PatientGroupView groupView, TrackboardScreen screen, ProgressCallbacks progress) {
        this.groupView = groupView;
        this.screen = screen;
        this.progress = progress;
        setRowClickListener(groupView instanceof RowClickListener ? (RowClickListener) groupView : null);
    }

    public MyAndUnassignedState getState() {
        return state;
    }

    /**
     * Only the editable adapter exposes the user's section; the read-only one gives null.
     */
    public PatientSectionModel getSection() {
        return isEditable() ? state.getAssignedSection() : null;
    }

    public TeamActionType getActionType() {
        return state.getLastAction();
    }

    /** Editing while the last change may be undone. */
    public boolean isEditing() {
        return state.getSelectionState().isEnabled();
    }

    /**
     * Tells the group view first, then asks the progress hooks to fetch the data again.
     */
    public void reloadPatients() {
        groupView.onRefresh();
        progress.refreshData();
    }

    /**
     * Rebuilds the whole row list from the current section contents instead of patching it, so the
     * list always matches both sections after any change.
     */
    public void refresh() {
        rows.clear();
        rows.add(PatientGroup.MyPatient);
        rows.addAll(state.getAssignedSection().getPatients());
        rows.add(PatientGroup.Unassigned);
        rows.addAll(state.getUnassignedSection().getPatients());
        notifyRefresh(this);
    }

    @Override
    public void refreshAdapter() {
        refresh();
    }

    /**
     * load() writes the section lists directly without notifying their listener, so the rebuild
     * has to be requested here. load() also switches off the undo selection.
     */
    @Override
    public void setPatients(List<EDTrackboardPatient> loaded) {
        state.load(loaded);
        refresh();
    }

    /**
     * Counts only patients; the two header rows are excluded, so 5 rows give 3.
     */
    @Override
    public int getPatientCount() {
        return state.getAssignedSection().getPatients().size() + state.getUnassignedSection().getPatients().size();
    }

    @Override
    public EDTrackboardPatient getPatient(int position) {
        // Out-of-range positions, including NO_POSITION (-1), and header rows all yield null.
        Object row = position >= 0 && position < rows.size() ? rows.get(position) : null;
        return row instanceof EDTrackboardPatient ? (EDTrackboardPatient) row : null;
    }

    /**
     * Walks backwards to the nearest header row. In the 5-row example, position 4 passes the
     * patient at 4 and stops at Unassigned at 3. The position must be below rows.size(). A
     * negative position skips the loop and yields MyPatient.
     */
    public PatientGroup getGroup(int position) {
        for (int i = position; i >= 0; i--) {
            if (rows.get(i) instanceof PatientGroup) {
                return (PatientGroup) rows.get(i);
            }
        }
        return PatientGroup.MyPatient;
    }

    /**
     * A row under the user's header is unassigned by a swipe; any other row is assigned. Position
     * 4 in the example gives Assign.
     */
    public TreatmentEditType getEditType(int position) {
        return getGroup(position) == PatientGroup.MyPatient ? TreatmentEditType.Unassign : TreatmentEditType.Assign;
    }

    @Override
    public PatientRowState getRowState(RecyclerView.ViewHolder viewHolder) {
        // getAdapterPosition can be NO_POSITION while a row is being laid out; getPatient turns
        // that into null, so such rows and header rows get no row state.
        int position = viewHolder.getAdapterPosition();
        if (getPatient(position) == null) {
            return null;
        }
        return getGroup(position) == PatientGroup.MyPatient ? PatientRowState.Assigned : PatientRowState.Unassigned;
    }

    /** Starts the undo of the last change for the patient; gives the number of patients it sends. */
    public Integer countSelected(EDTrackboardPatient patient, String message, TreatmentEditType editType) {
        // Does nothing and returns 0 when the patient or type is missing or no undoable change is
        // pending.
        if (patient == null || editType == null || !state.getSelectionState().isEnabled()) {
            return 0;
        }
        // Disabling before the request goes out means a second call for the same saved change
        // returns 0. This allows only one undo per save.
        state.getSelectionState().setEnabled(false);
        groupView.showProviderDetails(editType, Collections.singletonMap(patient, TreatmentTeamCommands.patientInfo(patient, message)));
        return 1;
    }

    @Override
    public void onRowAction(int position) {
        EDTrackboardPatient patient = getPatient(position);
        if (patient != null) {
            // Header rows have no patient and are ignored; a patient row is sent alone, with the
            // edit type its group implies.
            groupView.showPatientsForProvider(getEditType(position), Collections.singletonList(patient));
        }
    }

    protected TrackboardItem createItem(ViewGroup viewGroup, int viewType) {
        // Both holders get this adapter as their click listener.
        return viewType == HEADER ? new HeaderViewHolder(viewGroup, this) : new PatientViewHolder(viewGroup, this);
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof PatientGroup ? HEADER : PATIENT;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        Object row = rows.get(position);
        // Header ids come from the group's value. A patient's hashCode is masked to a non-negative
        // long, so -1 becomes 4294967295, and patients that compare equal share an id.
        return row instanceof PatientGroup ? ((PatientGroup) row).getValue() : row.hashCode() & 0xffffffffL;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        Object row = rows.get(position);
        // The holder type chooses the branch, which relies on getItemViewType having given HEADER
        // for PatientGroup rows. The title is formatted with that section's current size.
        if (holder instanceof HeaderViewHolder) {
            PatientSectionModel section = row == PatientGroup.MyPatient ? state.getAssignedSection() : state.getUnassignedSection();
            int title = row == PatientGroup.MyPatient ? R.string.my_patients_header : R.string.unassigned_patients_header;
            ((HeaderViewHolder) holder).bindHeader(holder.itemView.getContext().getString(title, section.getPatients().size()));
        } else {
            holder.bindPatient((EDTrackboardPatient) row, false, false);
        }
    }

    @Override
    public void onSectionChanged(PatientSectionModel section) {
        // onSaved removes from one section and adds to the other, so one save triggers two full
        // rebuilds.
        refresh();
    }

    @Override
    public void onPatientsUpdated(Map<EDTrackboardPatient, String> patientMessages, TeamActionType actionType) {
        // Successful saves: each moved patient with the server's message for it.
        groupView.showGroupNotes(patientMessages, actionType);
    }

    @Override
    public void onPatientsRemoved(List<EDTrackboardPatient> patients, String message) {
        // Patients a save did not change, with the error message.
        groupView.showPatientsForGroup(message, patients);
    }

    @Override
    public void onPatientsMoved(List<EDTrackboardPatient> patients, String message) {
        // Reached when an undo succeeded for no patient at all; the requested patients are shown
        // with the message.
        groupView.showFilteredPatients(message, patients);
    }

    @Override
    public void onUndoSucceeded(List<UndoTreatmentTeam$SuccessfulPatient> successfulPatients, TeamActionType actionType) {
        // Runs after the state has moved the patients back into from(actionType), so each index is
        // the patient's new position in that section, or -1 if it is not found there.
        List<Integer> indices = new ArrayList<>();
        for (UndoTreatmentTeam$SuccessfulPatient patient : successfulPatients) {
            indices.add(state.from(actionType).getPatients().indexOf(patient.toPatient()));
        }
        groupView.showGroupCounts(indices, actionType);
    }
}
