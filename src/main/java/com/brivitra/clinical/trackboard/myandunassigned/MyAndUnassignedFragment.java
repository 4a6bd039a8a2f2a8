/*
 * Shows a track-board patient list and runs treatment-team assign and undo requests for the row
 * the user picks. onCreateView picks a read-only or an editable adapter, and almost every other
 * member reads that adapter, so none of them may run before the view is created. selectItem
 * records the chosen patient and its edit type. The show methods then either run the assign or
 * undo command, or take in its results. On results they hide the busy indicator, refresh the list
 * and header, and rebuild or dismiss the snackbar. The two callback classes pass each finished
 * command back to the adapter's state.
 */
package com.brivitra.clinical.trackboard.myandunassigned;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.commandObjects.GetEDPatientList$ViewSettings;
import com.brivitra.clinical.trackboard.commandObjects.MyAndUnassignedSaveTreatmentTeam$Request;
import com.brivitra.clinical.trackboard.commandObjects.TreatmentTeamCommands;
import com.brivitra.clinical.trackboard.commandObjects.UndoTreatmentTeam$Request;
import com.brivitra.clinical.trackboard.commandObjects.UndoTreatmentTeam$Response;
import com.brivitra.clinical.trackboard.common.BaseTrackboardFragment;
import com.brivitra.clinical.trackboard.common.ListDataProvider;
import com.brivitra.clinical.trackboard.common.ListStateSource;
import com.brivitra.clinical.trackboard.common.PatientRowState;
import com.brivitra.clinical.trackboard.common.SnackbarFactory;
import com.brivitra.clinical.trackboard.common.TeamActionType;
import com.brivitra.clinical.trackboard.common.TrackboardDragCallback;
import com.brivitra.clinical.trackboard.common.TrackboardItem;
import com.brivitra.clinical.trackboard.common.listeners.PatientActionHandler;
import com.brivitra.clinical.trackboard.common.listeners.TrackboardScreen;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.PatientSectionModel;
import com.brivitra.clinical.trackboard.model.TreatmentEditType;
import com.brivitra.clinical.trackboard.patients.PatientViewHolder;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides being a screen, the fragment receives the group results, supplies row state and movement
 * flags for swipes, and owns the snackbar that offers undo.
 */
public final class MyAndUnassignedFragment extends BaseTrackboardFragment implements TrackboardScreen, PatientGroupView {
    private HashMap _$_findViewCache;
    /**
     * Set only in onCreateView, to either adapter type. It is also returned as the list data
     * provider and the patient state source, so both give null until the view exists.
     */
    private PatientListAdapter<? extends TrackboardItem> _myAndUnassignedListAdapter;
    private Snackbar snackbar;
    /**
     * Set by selectItem and cleared by onRefresh, or when the patient comes back as failed. While
     * it is null, the result methods refresh but never rebuild the snackbar.
     */
    private EDTrackboardPatient selectedPatient;
    /**
     * Taken from the results map for the selected patient and passed to countSelected with the
     * selection and edit type.
     */
    private String lastResultMessage;
    /**
     * Not cleared together with selectedPatient, so getSubtitle can still choose the assigned or
     * unassigned default text after the selection is gone.
     */
    private TreatmentEditType lastTrtEditType;
    /** One background thread shared by every delayed list refresh. */
    private static final Timer refreshTimer = new Timer(true);

    @Override
    public ListDataProvider getListDataProvider() {
        return this.getPatientAdapter();
    }

    @Override
    public String getEmptyMessage() {
        return this.getString(R.string.undo_my_and_unassigned_success);
    }

    /** Refreshes the adapter of the given list on the UI thread of the given activity. */
    private static final class RefreshTask extends TimerTask {
        private final Activity activity;
        private final MyAndUnassignedFragment listView;

        public final MyAndUnassignedFragment getListView() {
            return this.listView;
        }

        /**
         * Timer tasks run on the timer's own thread, so the refresh is posted to the activity's UI
         * thread. When no host activity was given, the tick does nothing.
         */
        @Override
        public void run() {
            Activity activity = this.activity;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The adapter field is read when the post runs, not when the task is
                        // created, so it refreshes whichever adapter the fragment holds at that
                        // moment.
                        getListView()._myAndUnassignedListAdapter.refresh();
                    }
                });
            }
        }

        public RefreshTask(Activity activity, MyAndUnassignedFragment listView) {
            super();
            this.activity = activity;
            this.listView = listView;
        }
    }

    @Override
    public void showGroupNotes(Map<EDTrackboardPatient, String> successfulPatients, TeamActionType type) {
        // Header refresh, view refresh, hiding the busy indicator and disabling drag all happen
        // before the early returns, so they take effect even when nothing is selected.
        this.updateHeader();
        this.refreshViews();
        BusyIndicator.hide(this);
        TrackboardDragCallback dragCallback = this.getDragCallback();
        if (dragCallback != null) {
            dragCallback.setDragEnabled(false);
        }

        if (this.selectedPatient == null) {
            return;
        }
        // Only a result for at most one patient goes on. With two or more entries,
        // lastResultMessage and the snackbar stay as they were.
        if (successfulPatients.size() > 1) {
            return;
        }

        // Patients are matched by patient ID and DAT through Objects.equals rather than by
        // identity. A returned patient with equal ID and DAT therefore counts, and two null IDs
        // count as equal.
        EDTrackboardPatient selectedPatientResult = null;
        for (EDTrackboardPatient it : successfulPatients.keySet()) {
            if (Objects.equals(it.getPatientID(), this.selectedPatient.getPatientID())
                    && Objects.equals(it.getPatientDAT(), this.selectedPatient.getPatientDAT())) {
                selectedPatientResult = it;
                break;
            }
        }

        if (selectedPatientResult != null) {
            this.lastResultMessage = successfulPatients.get(selectedPatientResult);
            // The snackbar is rebuilt only while the adapter's selection state is enabled.
            // requireNonNull throws if the fragment has no context.
            if (this.isSnackbarShown()) {
                Context context = Objects.requireNonNull(this.getContext());
                this.setSnackbar(SnackbarFactory.INSTANCE.createSnackbar(context, this.getSnackbarAnchor(), this));
            }
        }
    }

    @Override
    public Snackbar getSnackbar() {
        return this.snackbar;
    }

    @Override
    public void showPatientsForProvider(TreatmentEditType type, List<EDTrackboardPatient> patients) {
        // Swiping is turned off before the request is sent. requireNonNull throws a
        // NullPointerException when no position is selected, so this needs a prior selection.
        this.setSwipeEnabled(false);
        Integer selectedPosition = Objects.requireNonNull(this.getSelectedPosition());
        TreatmentTeamCommands.INSTANCE.assignPatients(this, selectedPosition, type, patients, new SaveTeamCallback());
    }

    @Override
    public void showProviderDetails(TreatmentEditType type,
            Map<EDTrackboardPatient, ? extends Map<String, String>> undoPatientInfo) {
        // UndoTeamCallback later passes the finished command to undoTreatmentTeam.
        TreatmentTeamCommands.INSTANCE.undoAssignment(this, type, undoPatientInfo, new UndoTeamCallback());
    }

    @Override
    public void showPatientsForGroup(String errorMessage, List<EDTrackboardPatient> failedPatients) {
        // The error message goes to the handler's onFilterChanged. With no handler the message is
        // dropped, but the cleanup below still runs.
        PatientActionHandler actionHandler = this.getActionHandler();
        if (actionHandler != null) {
            actionHandler.onFilterChanged(errorMessage);
        }

        BusyIndicator.hide(this);
        TrackboardDragCallback dragCallback = this.getDragCallback();
        if (dragCallback != null) {
            dragCallback.setDragEnabled(false);
        }

        // A shared Timer fires RefreshTask after 50 ms, which then posts to the UI thread.
        // updateHeader runs at once, before the list refresh.
        refreshTimer.schedule(new RefreshTask(this.getHostActivity(), this), 50L);
        this.updateHeader();
        EDTrackboardPatient patient = this.selectedPatient;
        if (patient == null) {
            return;
        }
        // contains relies on EDTrackboardPatient's equals, not the ID and DAT match used in
        // showGroupNotes. A failed selected patient loses its snackbar and its selection.
        if (failedPatients.contains(patient)) {
            Snackbar snackbar = this.getSnackbar();
            if (snackbar != null) {
                snackbar.dismiss();
            }

            this.selectedPatient = null;
        }
    }

    @Override
    public String getActionTitle() {
        // The action type is looked up in the mapping table. Case 1 gives the unassign title, case
        // 2 the assign title, and a null or any other type gives an empty string.
        TeamActionType actionType = this._myAndUnassignedListAdapter.getActionType();
        if (actionType != null) {
            switch (WhenMappings.$EnumSwitchMapping$0[actionType.ordinal()]) {
                case 1:
                    return this.getString(R.string.treatment_team_unassign);
                case 2:
                    return this.getString(R.string.treatment_team_assign);
                default:
                    break;
            }
        }

        return "";
    }

    @Override
    public int getActionVisibility() {
        // Gives 0 only while editing with an action type set, and 8 in every other case.
        if (this._myAndUnassignedListAdapter.isEditing() && this._myAndUnassignedListAdapter.getActionType() != null) {
            return 0;
        }

        return 8;
    }

    @Override
    public String getEditLabel() {
        String label;
        if (this._myAndUnassignedListAdapter.isEditing()) {
            label = this.getString(R.string.treatment_team_cancel);
        } else {
            label = this.getString(R.string.treatment_team_edit);
        }

        return label;
    }

    @Override
    public ListStateSource<? extends TrackboardItem> getPatientAdapter() {
        return this._myAndUnassignedListAdapter;
    }

    @Override
    public void onRefresh() {
        // Only the selection is cleared. lastResultMessage and lastTrtEditType survive a refresh.
        this.selectedPatient = null;
    }

    @Override
    public PatientRowState getItemState(RecyclerView.ViewHolder viewHolder) {
        return this._myAndUnassignedListAdapter.getRowState(viewHolder);
    }

    @Override
    public void onPatientListLoaded(List<GetEDPatientList$ViewSettings> viewSettings, PatientSectionModel dataModel) {
        // Attach the swipe handling once, when the list is editable and the view exists
        if (!this.isDragAttached() && this.getDragCallback() == null && this.getView() != null) {
            // The null check on the drag callback means this runs at most once while a callback is
            // held. The ItemTouchHelper binds that callback to this fragment's recycler.
            this.setDragCallback(new TrackboardDragCallback(this, null));
            TrackboardDragCallback dragCallback = Objects.requireNonNull(this.getDragCallback());
            new ItemTouchHelper(dragCallback).attachToRecyclerView(this.getRecycler());
        }

        // The base handling runs whether or not the callback was attached above.
        super.onPatientListLoaded(viewSettings, dataModel);
    }

    @Override
    protected void reloadList() {
        this._myAndUnassignedListAdapter.reloadPatients();
    }

    @Override
    public Integer getSelectedCount() {
        // The busy indicator stays up when this returns; the result methods of this class are
        // where it is hidden.
        BusyIndicator.show(this);
        Integer tempCount = this._myAndUnassignedListAdapter.countSelected(this.selectedPatient,
                this.lastResultMessage, this.lastTrtEditType);
        this.updateHeader();
        return tempCount;
    }

    @Override
    public String getNoPatientsMessage() {
        return this.getString(R.string.no_loaded_patients);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return this.getRecycler();
    }

    @Override
    public void setSnackbar(Snackbar value) {
        this.snackbar = value;
    }

    @Override
    public boolean selectItem(int position) {
        // Selection fields change only when the base class accepts the position. A refused
        // position leaves the earlier patient and edit type in place.
        if (!super.selectItem(position)) {
            return false;
        } else {
            this.selectedPatient = this._myAndUnassignedListAdapter.getPatient(position);
            this.lastTrtEditType = this._myAndUnassignedListAdapter.getEditType(position);
            return true;
        }
    }

    @Override
    public void refreshTitle() {
        this.updateHeader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Both adapters get the application's localizer; only the adapter type depends on
        // usesReadOnlyAdapter.
        if (this.usesReadOnlyAdapter()) {
            HaikuApplication haikuApplication = this.getHaikuApplication();
            DateFormatter localizer = haikuApplication.getEpicLocalizer();
            this._myAndUnassignedListAdapter = new ReadOnlyPatientAdapter(localizer);
        } else {
            HaikuApplication haikuApplication = this.getHaikuApplication();
            DateFormatter localizer = haikuApplication.getEpicLocalizer();
            this._myAndUnassignedListAdapter = new EditablePatientAdapter(localizer);
        }

        // setHasStableIds has to come before setAdapter, because RecyclerView throws an
        // IllegalStateException if it is changed once observers are registered.
        this._myAndUnassignedListAdapter.initialize();
        this._myAndUnassignedListAdapter.setHasStableIds(true);
        // The fragment is passed in all three callback slots, since it implements each listener
        // role itself.
        this._myAndUnassignedListAdapter.setCallbacks(this, this, this);
        RecyclerView recycler = this.getRecycler();
        recycler.setAdapter(this._myAndUnassignedListAdapter);
        this.setupRecyclerView();
        return view;
    }

    @Override
    public void onRelease() {
        // The adapter is released before the base class's release runs.
        this._myAndUnassignedListAdapter.release();
        super.onRelease();
    }

    @Override
    public String getSubtitle() {
        String subtitle;
        // With no selection, case 1 of the edit type gives the assigned-default text, case 2 the
        // unassigned-default text, and anything else or null the undo default. With a selection,
        // case 1 formats undo-assign and case 2 undo-unassign with the patient's name; other types
        // fall back to the undo default.
        if (this.selectedPatient == null) {
            TreatmentEditType editType = this.lastTrtEditType;
            if (editType != null) {
                switch (WhenMappings.$EnumSwitchMapping$1[editType.ordinal()]) {
                    case 1:
                        subtitle = this.getString(R.string.treatment_team_assigned_default);
                        break;
                    case 2:
                        subtitle = this.getString(R.string.treatment_team_unassigned_default);
                        break;
                    default:
                        subtitle = this.getString(R.string.undo_default_my_and_unassigned);
                        break;
                }
            } else {
                subtitle = this.getString(R.string.undo_default_my_and_unassigned);
            }
        } else {
            TreatmentEditType editType = this.lastTrtEditType;
            if (editType != null) {
                switch (WhenMappings.$EnumSwitchMapping$2[editType.ordinal()]) {
                    case 1:
                        // String.format uses the default locale and puts the patient name into the
                        // resource's placeholder.
                        return String.format(this.getString(R.string.treatment_team_undo_assign),
                                this.selectedPatient.getPatientName());
                    case 2:
                        return String.format(this.getString(R.string.treatment_team_undo_unassign),
                                this.selectedPatient.getPatientName());
                    default:
                        break;
                }
            }

            subtitle = this.getString(R.string.undo_default_my_and_unassigned);
        }

        return subtitle;
    }

    @Override
    public boolean isSnackbarShown() {
        // "Shown" here means the adapter's selection state is enabled, not that a snackbar is
        // visible.
        return this._myAndUnassignedListAdapter.getState().getSelectionState().isEnabled();
    }

    @Override
    public void showGroupCounts(List<Integer> indicesToReplace, TeamActionType type) {
        // The refresh and the hidden indicator happen before the selection check, as in
        // showGroupNotes.
        this.refreshViews();
        BusyIndicator.hide(this);
        if (this.selectedPatient == null) {
            return;
        }

        PatientSectionModel section;
        // Case 1 works on the assigned section and case 2 on the unassigned one. Any other type
        // returns without making an undo snackbar.
        switch (WhenMappings.$EnumSwitchMapping$3[type.ordinal()]) {
            case 1:
                section = this._myAndUnassignedListAdapter.getState().getAssignedSection();
                break;
            case 2:
                section = this._myAndUnassignedListAdapter.getState().getUnassignedSection();
                break;
            default:
                return;
        }

        // Put the selected patient back in place of each replaced entry
        for (Number inx : indicesToReplace) {
            // Each pass reads the section's current list, so later indices see the changes made by
            // earlier passes. For example, index 7 in a 5-patient section is skipped, while index
            // 2 removes that patient and adds the selected one. Negative or out-of-range indices
            // are ignored.
            int index = inx.intValue();
            List<EDTrackboardPatient> patients = section.getPatients();
            EDTrackboardPatient existing = patients != null && index >= 0 && index < patients.size()
                    ? patients.get(index) : null;
            if (existing != null) {
                List<EDTrackboardPatient> currentPatients = Objects.requireNonNull(section.getPatients());
                section.removePatients(Collections.singletonList(currentPatients.get(index)));
                section.addPatients(Collections.singletonList(this.selectedPatient));
            }
        }

        Context context = Objects.requireNonNull(this.getContext());
        // The undo snackbar replaces the stored one even when no index was replaced.
        this.setSnackbar(SnackbarFactory.INSTANCE.createUndoSnackbar(context, this.getSnackbarAnchor(), this));
    }

    @Override
    public void onDestroyView() {
        // The base view teardown runs before the view cache is cleared.
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public void showFilteredPatients(String errorMessage, List<EDTrackboardPatient> failedPatients) {
        PatientActionHandler actionHandler = this.getActionHandler();
        if (actionHandler != null) {
            actionHandler.onFilterChanged(errorMessage);
        }

        BusyIndicator.hide(this);
        refreshTimer.schedule(new RefreshTask(this.getHostActivity(), this), 50L);
        this.updateHeader();
    }

    @Override
    public void clearCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public int getEmptyVisibility() {
        // Gives 4 when the adapter has no patients. Otherwise it gives 8 while a drag callback is
        // attached and 0 when none is.
        if (this._myAndUnassignedListAdapter.getPatientCount() == 0) {
            return 4;
        } else {
            return this.isDragAttached() ? 8 : 0;
        }
    }

    @Override
    public int getMovementFlags(RecyclerView.ViewHolder viewHolder) {
        int flags;
        // Drag flags are always 0, so rows are never reordered by dragging. Header rows get no
        // swipe. Patient rows get swipe flag LEFT only when the current section is non-null and
        // draggable, and any other holder always gets LEFT.
        if (viewHolder instanceof HeaderViewHolder) {
            flags = ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        } else if (viewHolder instanceof PatientViewHolder) {
            PatientSectionModel section = this._myAndUnassignedListAdapter.getSection();
            flags = section != null && section.isDraggable()
                    ? ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT)
                    : ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        } else {
            flags = ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);
        }

        return flags;
    }

    /**
     * The finished command is handed to saveTeam together with this fragment and the adapter's
     * current state.
     */
    private final void saveTreatmentTeam(Command<MyAndUnassignedSaveTreatmentTeam$Request, Object> command) {
        TreatmentTeamCommands.INSTANCE.saveTeam(this, command, this._myAndUnassignedListAdapter.getState());
    }

    /**
     * Unlike saveTreatmentTeam, the fragment itself is not passed, only the command and the
     * adapter state.
     */
    private final void undoTreatmentTeam(Command<UndoTreatmentTeam$Request, UndoTreatmentTeam$Response> command) {
        TreatmentTeamCommands.INSTANCE.undoTeam(command, this._myAndUnassignedListAdapter.getState());
    }

    /**
     * Static and with no fields, so it holds no reference to the fragment. The owner is supplied
     * to didFinish when the command completes.
     */
    private static final class UndoTeamCallback
            extends ServiceCallback<UndoTreatmentTeam$Request, UndoTreatmentTeam$Response, MyAndUnassignedFragment> {
        public UndoTeamCallback() {}

        @Override
        public void didFinish(MyAndUnassignedFragment owner,
                Command<UndoTreatmentTeam$Request, UndoTreatmentTeam$Response> command) {
            owner.undoTreatmentTeam(command);
        }
    }

    /**
     * Same shape as UndoTeamCallback, but for the save command, which has no typed response.
     */
    private static final class SaveTeamCallback
            extends ServiceCallback<MyAndUnassignedSaveTreatmentTeam$Request, Object, MyAndUnassignedFragment> {
        public SaveTeamCallback() {}

        @Override
        public void didFinish(MyAndUnassignedFragment owner,
                Command<MyAndUnassignedSaveTreatmentTeam$Request, Object> command) {
            owner.saveTreatmentTeam(command);
        }
    }
}
