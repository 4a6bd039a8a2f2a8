/*
 * Base of the track board screens (the user's and the unassigned patients, and the list of one of
 * those groups). It loads the department's track board (GetEDPatientList), keeping only the group
 * its arguments name (PatientGroup's value under ARG_PATIENT_GROUP), and hands it to its list's
 * adapter. A tapped patient opens the patient; a tapped group header opens that group's list. A
 * row swiped away is selected and its action goes to the adapter while no change is under way (a
 * read-only server gets the read-only adapter).
 * The header above the list shows the subclass's action title and edit label, and the empty
 * message shows when no patient is loaded.
 */
package com.brivitra.clinical.trackboard.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.commandObjects.GetEDPatientList;
import com.brivitra.clinical.trackboard.commandObjects.GetEDPatientList$ViewSettings;
import com.brivitra.clinical.trackboard.common.listeners.PatientActionHandler;
import com.brivitra.clinical.trackboard.common.listeners.PatientListView;
import com.brivitra.clinical.trackboard.common.listeners.ProgressCallbacks;
import com.brivitra.clinical.trackboard.common.listeners.RowActionListener;
import com.brivitra.clinical.trackboard.common.listeners.TouchCallback;
import com.brivitra.clinical.trackboard.detaillist.PatientListFragment2;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.PatientSectionModel;
import com.brivitra.clinical.trackboard.myandunassigned.PatientGroup;
import com.brivitra.clinical.trackboard.myandunassigned.PatientListAdapter;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandCollection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.fragments.SecureFragment;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter hooks return null and the header hooks return empty or hidden defaults.
 * getListDataProvider therefore stays null unless a subclass overrides getDetailAdapter;
 * updateHeader, refreshViews, selectItem and canSwipeAt check for that null.
 */
public abstract class BaseTrackboardFragment extends SecureFragment
        implements CallContext, PatientListView, ProgressCallbacks, TouchCallback, RowActionListener {
    /**
     * Holds a PatientGroup value as an int. Its presence alone makes refreshData filter to one
     * group; its value picks which one, through isMyPatientMode.
     */
    public static final String ARG_PATIENT_GROUP = "PatientGroup";

    /**
     * Built with this fragment as its call context. onDestroy cancels every command gathered here
     * before the release hook runs.
     */
    private final CommandCollection commandCollection = new CommandCollection(this);
    private RecyclerView recycler;
    /**
     * Null until setupTouchHelper or setDragCallback sets it, so isDragAttached is false before
     * then.
     */
    private TrackboardDragCallback dragCallback;
    /**
     * Gates selectItem, canSwipeAt and onSwipeFinished. refreshViews sets it back to true after
     * each reload or refresh.
     */
    private boolean swipeEnabled = true;
    /**
     * Null until selectItem accepts a row. Nothing here clears it, so it keeps the last accepted
     * position.
     */
    private Integer selectedPosition;

    public abstract void clearCache();

    public abstract String getNoPatientsMessage();

    public ListDataProvider<? extends TrackboardItem> getDetailAdapter() {
        return null;
    }

    /**
     * Raw type, so callers can pass patients and positions without knowing the row holder type.
     */
    public ListDataProvider getListDataProvider() {
        return getDetailAdapter();
    }

    public ListStateSource<? extends TrackboardItem> getPatientAdapter() {
        return null;
    }

    public String getActionTitle() {
        return "";
    }

    public int getActionVisibility() {
        return View.GONE;
    }

    public String getEditLabel() {
        return "";
    }

    /**
     * Drives the visibility of the whole header (trackboardHeader), not of the empty text.
     * setEmptyState sets that from the patient count.
     */
    public int getEmptyVisibility() {
        return View.GONE;
    }

    /**
     * With this default of null, getSwipeAction is null, and TrackboardDragCallback.onSwiped then
     * never calls onRowAction.
     */
    public PatientRowState getItemState(RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    /** A read-only server takes no treatment team change, so its list offers no swipe. */
    protected boolean usesReadOnlyAdapter() {
        // Missing settings or missing server info count as not read-only.
        EpicSettings settings = getHaikuApplication().getEpicSettings();
        return settings != null && settings.getServerInfo() != null && settings.getServerInfo().isReadOnly();
    }

    @Override
    public CommandCollection getCommandCollection() {
        return commandCollection;
    }

    public HaikuApplication getHaikuApplication() {
        // requireActivity throws when the fragment is not attached. getDepartmentID, refreshData
        // and usesReadOnlyAdapter all need an attached fragment.
        return (HaikuApplication) requireActivity().getApplication();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public String getDepartmentID() {
        // Null when the settings or the department are missing; the GetEDPatientList request is
        // then built with a null department.
        HaikuApplication application = getHaikuApplication();
        return application.getEpicSettings() != null && application.getEpicSettings().getDepartment() != null
                ? application.getEpicSettings().getDepartment().getID() : null;
    }

    public boolean isMyPatientMode() {
        Bundle arguments = getArguments();
        // Without arguments, or without the key, the value falls back to MyPatient, so the result
        // is true. Only an argument holding another group value gives false.
        return arguments == null || arguments.getInt(ARG_PATIENT_GROUP, PatientGroup.MyPatient.getValue()) == PatientGroup.MyPatient.getValue();
    }

    public PatientActionHandler getActionHandler() {
        // Null when the host activity does not implement PatientActionHandler.
        return getActivity() instanceof PatientActionHandler ? (PatientActionHandler) getActivity() : null;
    }

    public RecyclerView getRecycler() {
        return recycler;
    }

    public RecyclerView getPatientRecyclerView() {
        return recycler;
    }

    /**
     * Null before onCreateView and after the view is destroyed.
     */
    public View getSnackbarAnchor() {
        return getView();
    }

    public TrackboardDragCallback getDragCallback() {
        return dragCallback;
    }

    public void setDragCallback(TrackboardDragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    public boolean isDragAttached() {
        return dragCallback != null && dragCallback.isDragEnabled();
    }

    public Integer getSelectedPosition() {
        return selectedPosition;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trackboard_fragment, container, false);
        // Only looks the list up. This base's onViewCreated calls neither setupRecyclerView nor
        // setupTouchHelper, so the layout manager and swipe handling come from elsewhere.
        recycler = view.findViewById(R.id.trackboardList);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof HaikuActivity) {
            ((HaikuActivity) getActivity()).updateTitle(this, () -> getString(R.string.trackboard_title));
        }
        // updateHeader returns early while no provider exists; reloadList then starts the load
        // that fills it.
        updateHeader();
        reloadList();
    }

    @Override
    public void onDestroy() {
        // Order: pending commands are cancelled first, then the subclass's release hook runs, then
        // the superclass teardown.
        commandCollection.cancelAll();
        onRelease();
        super.onDestroy();
    }

    public void onRelease() {
    }

    protected void setupRecyclerView() {
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    protected void configureList() {
        setupRecyclerView();
    }

    protected void setupTouchHelper() {
        // A null action listener makes the drag callback fall back to this fragment, which is a
        // RowActionListener. Swiped rows therefore come back through onRowAction.
        dragCallback = new TrackboardDragCallback(this, null);
        new ItemTouchHelper(dragCallback).attachToRecyclerView(recycler);
    }

    protected void reloadList() {
        refreshData();
    }

    @Override
    public void refreshData() {
        // Every path through didFinish hides this indicator again.
        showProgress();
        Command<GetEDPatientList.Request, GetEDPatientList.Response> command = new Command<>(getHaikuApplication().getEpicConnection(),
                GetEDPatientList.COMMAND_NAME, new GetEDPatientList.Request(getDepartmentID()), GetEDPatientList.Response.class);
        command.beginExecute(this, new ServiceCallback<GetEDPatientList.Request, GetEDPatientList.Response, BaseTrackboardFragment>() {
            @Override
            public void didFinish(BaseTrackboardFragment owner, Command<GetEDPatientList.Request, GetEDPatientList.Response> command) {
                owner.hideProgress();
                // On error the command's error message shows; on a null response the no-patients
                // message shows. Either way the list keeps its previous rows.
                if (command.hasError() || command.getResponse() == null) {
                    owner.showMessage(command.hasError() ? command.getError().getMessage() : owner.getNoPatientsMessage());
                    return;
                }
                List<EDTrackboardPatient> shown = new ArrayList<>();
                // Filtering applies only when the key is present. Example: with the key holding
                // MyPatient, only patients whose isMyPatient is true are kept; with any other
                // value, only those whose isMyPatient is false. Without arguments, every patient
                // is shown.
                boolean oneGroup = owner.getArguments() != null && owner.getArguments().containsKey(ARG_PATIENT_GROUP);
                for (EDTrackboardPatient patient : command.getResponse().getPatients()) {
                    if (!oneGroup || patient.isMyPatient() == owner.isMyPatientMode()) {
                        shown.add(patient);
                    }
                }
                // Goes through showPatients, which hands off to onPatientListLoaded.
                owner.showPatients(command.getResponse().getViewSettings(), new PatientSectionModel(shown));
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void onPatientListLoaded(List<GetEDPatientList$ViewSettings> viewSettings, PatientSectionModel dataModel) {
        // setPatients already calls refreshAdapter; refreshViews calls it once more and then
        // redraws the header.
        getListDataProvider().setPatients(dataModel.getPatients());
        refreshViews();
    }

    public void refreshViews() {
        swipeEnabled = true;
        if (getListDataProvider() != null) {
            getListDataProvider().refreshAdapter();
        }
        updateHeader();
    }

    public void updateHeader() {
        View view = getView();
        // Without a view or a provider there is nothing to label, so the header is left as it is.
        if (view == null || getListDataProvider() == null) {
            return;
        }
        TextView action = view.findViewById(R.id.trackboardAction);
        action.setText(getActionTitle());
        action.setVisibility(getActionVisibility());
        TextView edit = view.findViewById(R.id.trackboardEdit);
        edit.setText(getEditLabel());
        view.findViewById(R.id.trackboardHeader).setVisibility(getEmptyVisibility());
        setEmptyState(getListDataProvider().getPatientCount() == 0);
    }

    public boolean selectItem(int position) {
        // Rejects the row while swipes are off, without a provider, or when the position holds no
        // patient. Example: with 3 patients, position 5 gives a null patient, so the result is
        // false and selectedPosition is unchanged.
        if (!swipeEnabled || getListDataProvider() == null || getListDataProvider().getPatient(position) == null) {
            return false;
        }
        selectedPosition = position;
        return true;
    }

    @Override
    public void onRowAction(int position) {
        if (selectItem(position)) {
            // Runs only for a row selectItem accepted. ListDataProvider's own onRowAction does
            // nothing, so the effect depends on the adapter subclass.
            getListDataProvider().onRowAction(position);
        }
    }

    @Override
    public void onRowClick(int position) {
        EDTrackboardPatient patient = getListDataProvider().getPatient(position);
        if (patient != null) {
            showPatientDetail(patient);
        } else if (getListDataProvider() instanceof PatientListAdapter && getView() != null) {
            PatientGroup group = ((PatientListAdapter<?>) getListDataProvider()).getGroup(position);
            Bundle arguments = new Bundle();
            arguments.putInt(ARG_PATIENT_GROUP, group.getValue());
            PatientListFragment2 list = new PatientListFragment2();
            list.setArguments(arguments);
            // Replaces the container holding this fragment's view and adds the change to the back
            // stack, so Back returns to this screen.
            getParentFragmentManager().beginTransaction().replace(((View) getView().getParent()).getId(), list)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public boolean canSwipeAt(int position) {
        // Same test as selectItem. The drag callback uses it both for a row's movement flags (0
        // blocks the swipe) and before acting on a swipe.
        return swipeEnabled && getListDataProvider() != null && getListDataProvider().getPatient(position) != null;
    }

    @Override
    public void clearViews() {
        updateHeader();
    }

    @Override
    public int getMovementFlags(RecyclerView.ViewHolder viewHolder) {
        // Uses the TouchCallback interface's default flags for every row this fragment allows to
        // swipe.
        return TouchCallback.DefaultImpls.getMovementFlags(this, viewHolder);
    }

    @Override
    public PatientRowState getSwipeAction(RecyclerView.ViewHolder viewHolder) {
        return getItemState(viewHolder);
    }

    @Override
    public void onSwipeFinished() {
        // refreshViews would set swipeEnabled back to true. Skipping it while swipes are off keeps
        // them blocked until the change under way ends.
        if (swipeEnabled) {
            refreshViews();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    @Override
    public void showMessage(String message) {
        // Nothing is shown when the fragment is detached or the message is null.
        if (getContext() != null && message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showPatientDetail(EDTrackboardPatient patient) {
        // Opens the patient by ID and DAT, with the patient list as the source and no menu entry.
        OpenPatientUriParser.openWithoutMenuEntry(getContext(), patient.getPatientID(), patient.getPatientDAT(), OpenPatientSource.PatientList);
    }

    @Override
    public void showPatients(List<GetEDPatientList$ViewSettings> viewSettings, PatientSectionModel sectionModel) {
        onPatientListLoaded(viewSettings, sectionModel);
    }

    @Override
    public void showProgress() {
        // Keyed by this fragment, so hideProgress takes down the same indicator.
        BusyIndicator.show(this);
    }

    @Override
    public void hideProgress() {
        BusyIndicator.hide(this);
    }

    @Override
    public void setEmptyState(boolean empty) {
        // The message is set again on every call, so it follows the subclass's current
        // getNoPatientsMessage.
        TextView emptyText = getView() != null ? getView().findViewById(R.id.trackboardEmpty) : null;
        if (emptyText != null) {
            emptyText.setText(getNoPatientsMessage());
            emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
